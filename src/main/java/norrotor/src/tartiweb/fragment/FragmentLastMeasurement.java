/*
 * Shows a body-composition history screen: up to five stored measurements are loaded from the
 * database, plotted as a line graph, and the selected value is shown in a title and value panel. A
 * part picker, an image pager with arrow buttons and a horizontal swipe on the value panel all
 * share one index, and each route ends in partPickerSelectedItem, which rebuilds the data points
 * and redraws the graph through updateGraphView. For models that F.isSegmental accepts, fat and
 * muscle also reveal a second picker and pager that choose a body segment and rebuild the points
 * from per-segment fields. Tapping a graph point selects that measurement, shows its date in a
 * toast and its value in the panel. initialize must run before the view is created, because
 * loading and the pager adapters use the context and database it stores.
 */
package norrotor.src.tartiweb.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wefika.horizontalpicker.HorizontalPicker;
import norrotor.src.nuve.ImageViewPagerAdapter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;
import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.database.FSQLite;
import norrotor.src.tartiweb.database.FSQLiteTable;
import norrotor.src.tartiweb.helper.F;
import norrotor.src.tartiweb.model.MMeasurement;
import norrotor.src.tartiweb.model.Part;
import norrotor.src.tartiweb.model.Segmental;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class FragmentLastMeasurement extends Fragment {
    /**
     * Order matters: position i here is the picker item, the pager image at ids[i] in
     * setPartPicker and the value of index, so all three lists must stay in the same order; the
     * last position is parts.length - 1 = 8.
     */
    private final Part[] parts = {Part.WEIGHT, Part.FAT, Part.WATER, Part.MUSCLE, Part.METABOLIC_AGE, Part.BONE, Part.VISCERAL_FAT, Part.BMRB, Part.BMI};
    /**
     * Same position rule as parts, matched against the segmental drawable ids in
     * setSegmentalPicker; the last position is 5.
     */
    private final Segmental[] segmentals = {Segmental.FULL_BODY, Segmental.RIGHT_ARM, Segmental.LEFT_ARM, Segmental.RIGHT_LEG, Segmental.LEFT_LEG, Segmental.TRUNK};

    private FSQLite db;
    private Context context;

    private TextView tvTitle, tvValue;
    private HorizontalPicker partPicker;
    private HorizontalPicker segmentalPicker;
    private GraphView graphView;
    /**
     * The measurements being graphed, at most five, with the point at index i taken from element
     * i.
     */
    private ArrayList<MMeasurement> measurements;
    /**
     * Y values of the series currently drawn, one per measurement with x equal to the list index;
     * every selection change replaces this array before updateGraphView redraws.
     */
    private DataPoint[] datas;

    private ViewPager viewPagerPartPicker;
    private ViewPager viewPagerSegmentalPicker;
    private ImageButton imgBtnLeft, imgBtnRight;
    /**
     * Shared position of the part picker, part pager, arrow buttons and swipe gesture; each of
     * them reads and writes it.
     */
    private int index = 0;

    private ImageButton imgButtonLeftSegmental, imgButtonRightSegmental;
    /**
     * Position of the segment pager, kept in step by segmentalPickerSelectedItem and used by the
     * segment arrow buttons.
     */
    private int segmentalIndex = 0;

    /**
     * Touch x coordinates, in pixels, of the press and the release of a swipe on the value panel.
     */
    private float downX, upX;
    private Part optPart;
    private Segmental optSegmental;
    /**
     * Index into measurements of the shown value; set() leaves it at -1 when there are no rows,
     * which onCreateView uses to show the no-data layout.
     */
    private int optMeasurement;

    /**
     * Must be called before the fragment's view is created: set() reads from db and the pager
     * adapters and startAnim use context.
     */
    public void initialize(Context context) {
        this.context = context;
        this.db = new FSQLite(context);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Loads the measurements first, because the layout choice below and every setup step
        // depend on datas and optMeasurement.
        try {
            set();
        } catch (IllegalAccessException | NoSuchFieldException | JSONException e) {
            // A load failure is only printed; the code below still runs with whatever state the
            // fields hold.
            e.printStackTrace();
        }

        // Zero stored rows give an empty datas array, so optMeasurement becomes 0 - 1 = -1 and
        // only the no-data layout is returned.
        if (optMeasurement == -1)
            return inflater.inflate(R.layout.layout_no_data, container, false);

        View view = inflater.inflate(R.layout.fragment_last_measurement, container, false);

        askForPermission();
        // setDetailView, setGraphView and setSegmentalPicker must all run before any selection
        // callback fires, since partPickerSelectedItem writes to tvTitle, tvValue, the graph and
        // the segment controls.
        setPartPicker(view);
        setDetailView(view);
        setGraphView(view);
        setSegmentalPicker(view);

        return view;
    }

    private void askForPermission() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Fills measurements, datas and the default selection (weight, full body, last point) that the
     * view setup expects.
     */
    private void set() throws IllegalAccessException, NoSuchFieldException, JSONException {
        //  SetMeasurements (at most five are kept)
        ArrayList objs = db.getFrom(FSQLiteTable.Measurement, null, "DateTime");
        ArrayList<MMeasurement> measurements = new ArrayList<>();
        // Copies every row when there are fewer than six, otherwise only the first five, so at
        // most five points are ever plotted.
        if (objs.size() < 6)
            for (int i = 0; i < objs.size(); i++)
                measurements.add((MMeasurement) objs.get(i));
        else for (int i = 0; i < 5; i++)
            measurements.add((MMeasurement) objs.get(i));
        this.measurements = measurements;
        // Reversing puts the first row returned by the query at the last index, which is the point
        // selected by default below.
        Collections.reverse(this.measurements);

        //  SetDataPoints
        datas = new DataPoint[this.measurements.size()];
        for (int i = 0; i < datas.length; i++)
            datas[i] = new DataPoint(i, this.measurements.get(i).Weight);

        // Selects the last point; with five rows this is index 4, and with no rows it is -1.
        optMeasurement = datas.length - 1;
        optPart = Part.WEIGHT;
        optSegmental = Segmental.FULL_BODY;
    }

    private void setPartPicker(View view) {
        // Picker labels come from each Part's toString, in the order of parts.
        CharSequence[] pickerValues = new CharSequence[parts.length];
        for (int i = 0; i < pickerValues.length; i++)
            pickerValues[i] = parts[i].toString();

        partPicker = view.findViewById(R.id.partHorizontalPicker_fragment_last_measurement);
        partPicker.setValues(pickerValues);
        partPicker.setOnItemSelectedListener(new HorizontalPicker.OnItemSelected() {
            @Override
            public void onItemSelected(int index) {
                // Stores the position first so that arrows and swipes continue from the item just
                // chosen.
                FragmentLastMeasurement.this.index = index;
                partPickerSelectedItem(index);
                // The image pager follows the picker; its onPageSelected sets the arrows.
                viewPagerPartPicker.setCurrentItem(index);
            }
        });

        //  An image view pager
        int dpValue = 50;
        // Converts 50 dp to pixels; on a screen with density 2.0 this gives 100 px of side
        // padding.
        float d = getResources().getDisplayMetrics().density;
        int margin = (int) (dpValue * d); // margin in pixels

        viewPagerPartPicker = view.findViewById(R.id.viewPagerPartPicker_fragment_last_measurement);
        // With clipping off, the side padding leaves room for the neighbouring images to show at
        // the edges of the pager.
        viewPagerPartPicker.setClipToPadding(false);
        viewPagerPartPicker.setPadding(margin, 0, margin, 0);

        Integer[] ids = new Integer[]{
                R.drawable.part_weight,
                R.drawable.part_fat,
                R.drawable.part_water,
                R.drawable.part_muscle,
                R.drawable.part_metabolic_age,
                R.drawable.part_bone,
                R.drawable.part_visceral_fat,
                R.drawable.part_bmr,
                R.drawable.part_bmi};
        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(context, ids);
        viewPagerPartPicker.setAdapter(adapter);

        // Every change of page, whether from a drag, an arrow or the picker, comes through
        // onPageSelected, which keeps the picker, the index, the data and the arrow buttons in
        // step.
        viewPagerPartPicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                partPicker.setSelectedItem(position);
                partPickerSelectedItem(position);

                // Dims the left arrow at the first page and the right arrow at the last (position
                // 8), enabling each again elsewhere.
                if (position == 0)
                    disable(imgBtnLeft);
                else if (!imgBtnLeft.isEnabled())
                    enable(imgBtnLeft);
                if (position == parts.length - 1)
                    disable(imgBtnRight);
                else if (!imgBtnRight.isEnabled())
                    enable(imgBtnRight);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Found after the page listener is added; the listener only uses them once the user
        // changes page, by which time they are assigned.
        imgBtnLeft = view.findViewById(R.id.imgBtnSwapLeft_fragment_last_measurement);
        imgBtnRight = view.findViewById(R.id.imgBtnSwapRight_fragment_last_measurement);

        imgBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard keeps index within 0..8; moving the pager here also runs
                // onPageSelected, which recomputes the selected part's data.
                if (index > 0) {
                    --index;
                    viewPagerPartPicker.setCurrentItem(index);
                    if (index == 0)
                        disable(imgBtnLeft);
                    if (!imgBtnRight.isEnabled())
                        enable(imgBtnRight);
                }
            }
        });
        imgBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the left button: stops at the last part, position parts.length - 1.
                if (index < parts.length - 1) {
                    ++index;
                    viewPagerPartPicker.setCurrentItem(index);
                    if (index == parts.length - 1)
                        disable(imgBtnRight);
                    if (!imgBtnLeft.isEnabled())
                        enable(imgBtnLeft);
                }
            }
        });
        // The pager starts at position 0, so the left arrow begins disabled.
        disable(imgBtnLeft);
    }

    /**
     * Dims the button to 30% opacity as well as blocking its clicks, so the disabled state is
     * visible.
     */
    private void disable(@NonNull ImageButton imgBtn) {
        imgBtn.setAlpha(0.3f);
        imgBtn.setEnabled(false);
    }

    private void enable(@NonNull ImageButton imgBtn) {
        imgBtn.setAlpha(1.0f);
        imgBtn.setEnabled(true);
    }

    /**
     * Sets the initial value text and turns a horizontal swipe on the title and value panel into a
     * move to the previous or next part.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setDetailView(View view) {
        tvTitle = view.findViewById(R.id.tvTitle_fragment_last_measurement);
        tvValue = view.findViewById(R.id.tvValue_fragment_last_measurement);

        // Starts with the weight of the selected measurement, matching the default optPart set in
        // set().
        String value = measurements.get(optMeasurement).Weight + "";
        tvValue.setText(value);

        LinearLayout llTitleValue = view.findViewById(R.id.llTitleValue_fragment_last_measurement);
        llTitleValue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true for the press is needed to receive the matching ACTION_UP for
                    // this view.
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        upX = event.getX();
                        // Positive when the finger moved left; for a press at 400 px and a release
                        // at 250 px, deltaX is 150, which passes the 100 px threshold and moves to
                        // the next part.
                        float deltaX = downX - upX;
                        if (Math.abs(deltaX) > 100) {
                            // A rightward swipe goes to the previous part; at the first part the
                            // decrement to -1 is undone and the touch is reported as not handled.
                            if (deltaX < 0) {
                                --index;
                                if (index < 0) {
                                    ++index;
                                    return false;
                                }
                                // Sets the arrow states for the new index, the same rule as
                                // onPageSelected.
                                if (index == 0)
                                    disable(imgBtnLeft);
                                else if (!imgBtnLeft.isEnabled())
                                    enable(imgBtnLeft);
                                if (index == parts.length - 1)
                                    disable(imgBtnRight);
                                else if (!imgBtnRight.isEnabled())
                                    enable(imgBtnRight);

                                partPicker.setSelectedItem(index);
                                partPickerSelectedItem(index);
                                viewPagerPartPicker.setCurrentItem(index);
                                return true;
                            } else if (deltaX > 0) {
                                ++index;
                                if (index > parts.length - 1) {
                                    --index;
                                    return false;
                                }
                                partPicker.setSelectedItem(index);
                                partPickerSelectedItem(index);
                                viewPagerPartPicker.setCurrentItem(index);
                                return true;
                            }
                        }
                    }
                }
                // Short moves of 100 px or less and other actions are not consumed.
                return false;
            }
        });
    }

    private void setGraphView(View view) {
        graphView = view.findViewById(R.id.graphView_fragment_last_measurement);

        // Manual bounds keep the y range fixed rather than fitted to the points; this setting
        // remains for later redraws in updateGraphView.
        graphView.getViewport().setYAxisBoundsManual(true);
        graphView.getViewport().setMinY(0);
        graphView.getViewport().setMaxY(100);
        // Axis labels are hidden, so values are read through the panel or by tapping points.
        graphView.getGridLabelRenderer().setVerticalLabelsVisible(false);
        graphView.getGridLabelRenderer().setHorizontalLabelsVisible(false);

        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(datas);
        // The fill below the line uses the same colour with an added alpha prefix, so it is drawn
        // translucent.
        series.setColor(Color.parseColor("#F1F1F1"));
        series.setDrawDataPoints(true);
        series.setDataPointsRadius(15f);
        series.setDrawBackground(true);
        series.setBackgroundColor(Color.parseColor("#AAF1F1F1"));
        series.setAnimated(true);
        // The shared tap listener is attached to every series, including those rebuilt later.
        series.setOnDataPointTapListener(dataPointTapListener);

        graphView.addSeries(series);
        startAnim();
    }

    /**
     * Redraws the graph from the current datas, choosing a fixed y range for the selected part and
     * segment.
     */
    private void updateGraphView() {
        graphView.removeAllSeries();

        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(datas);
        series.setColor(Color.parseColor("#F1F1F1"));
        series.setDrawDataPoints(true);
        series.setDataPointsRadius(15f);
        series.setDrawBackground(true);
        series.setBackgroundColor(Color.parseColor("#AAF1F1F1"));
        series.setAnimated(true);
        series.setOnDataPointTapListener(dataPointTapListener);

        // Resets the minimum first because the BMRB range raises it to 1000, which would otherwise
        // stay for the next part.
        graphView.getViewport().setMinY(0);
        if (optPart == Part.WEIGHT) {
            graphView.getViewport().setMaxY(100);
        }
        if (optPart == Part.FAT) {
            graphView.getViewport().setMaxY(70);
        }
        if (optPart == Part.WATER) {
            graphView.getViewport().setMaxY(80);
        }
        if (optPart == Part.MUSCLE) {
            graphView.getViewport().setMaxY(90);
        }
        if (optPart == Part.METABOLIC_AGE) {
            graphView.getViewport().setMaxY(60);
        }
        if (optPart == Part.BONE) {
            graphView.getViewport().setMaxY(10);
        }
        if (optPart == Part.VISCERAL_FAT) {
            graphView.getViewport().setMaxY(20);
        }
        if (optPart == Part.BMRB) {
            graphView.getViewport().setMinY(1000);
            graphView.getViewport().setMaxY(3000);
        }
        if (optPart == Part.BMI) {
            graphView.getViewport().setMaxY(50);
        }
        // Any segment other than the full body caps the range at 50, overriding the part's own
        // maximum; for example fat of the trunk gets 0..50 instead of 0..70.
        if (optSegmental != Segmental.FULL_BODY) {
            graphView.getViewport().setMaxY(50);
        }

        graphView.addSeries(series);
        startAnim();
    }

    /**
     * Plays the bottom_up animation on the graph each time a series is added.
     */
    public void startAnim() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        graphView.startAnimation(animation);
    }

    /**
     * Builds the segment picker, pager and arrows the same way as the part controls, then hides
     * them all; partPickerSelectedItem shows them only for fat or muscle on a segmental model.
     */
    private void setSegmentalPicker(View view) {
        CharSequence[] pickerValues = new CharSequence[segmentals.length];
        for (int i = 0; i < pickerValues.length; i++)
            pickerValues[i] = segmentals[i].toString();

        segmentalPicker = view.findViewById(R.id.segmentalHorizontalPicker_fragment_last_measurement);
        segmentalPicker.setValues(pickerValues);
        segmentalPicker.setOnItemSelectedListener(new HorizontalPicker.OnItemSelected() {
            @Override
            public void onItemSelected(int index) {
                // Only recomputes the data for the chosen segment; the segment pager is not moved
                // by this picker.
                segmentalPickerSelectedItem(index);
            }
        });
        segmentalPicker.setVisibility(View.INVISIBLE);

        //  An image view pager
        int dpValue = 50;
        float d = getResources().getDisplayMetrics().density;
        int margin = (int) (dpValue * d); // margin in pixels

        viewPagerSegmentalPicker = view.findViewById(R.id.viewPagerSegmentalPicker_fragment_last_measurement);
        viewPagerSegmentalPicker.setClipToPadding(false);
        viewPagerSegmentalPicker.setPadding(margin, 0, margin, 0);

        Integer[] ids = new Integer[]{
                R.drawable.segmental_full_body,
                R.drawable.segmental_right_arm,
                R.drawable.segmental_left_arm,
                R.drawable.segmental_right_leg,
                R.drawable.segmental_left_leg,
                R.drawable.segmental_trunk};
        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(context, ids);
        viewPagerSegmentalPicker.setAdapter(adapter);

        viewPagerSegmentalPicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates segmentalIndex and the data, then dims the left arrow at position 0 and
                // the right arrow at the last position, 5.
                segmentalPickerSelectedItem(position);

                if (position == 0)
                    disable(imgButtonLeftSegmental);
                else if (!imgButtonLeftSegmental.isEnabled())
                    enable(imgButtonLeftSegmental);
                if (position == segmentals.length - 1)
                    disable(imgButtonRightSegmental);
                else if (!imgButtonRightSegmental.isEnabled())
                    enable(imgButtonRightSegmental);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        imgButtonLeftSegmental = view.findViewById(R.id.imgBtnSwipeLeftSegmental_fragment_last_measurement);
        imgButtonRightSegmental = view.findViewById(R.id.imgBtnSwipeRightSegmental_fragment_last_measurement);

        imgButtonLeftSegmental.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard keeps segmentalIndex within 0..5; moving the pager then calls
                // segmentalPickerSelectedItem through onPageSelected.
                if (segmentalIndex > 0) {
                    --segmentalIndex;
                    viewPagerSegmentalPicker.setCurrentItem(segmentalIndex);
                    if (segmentalIndex == 0)
                        disable(imgButtonLeftSegmental);
                    if (!imgButtonRightSegmental.isEnabled())
                        enable(imgButtonRightSegmental);
                }
            }
        });
        imgButtonRightSegmental.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (segmentalIndex < segmentals.length - 1) {
                    ++segmentalIndex;
                    viewPagerSegmentalPicker.setCurrentItem(segmentalIndex);
                    if (segmentalIndex == segmentals.length - 1)
                        disable(imgButtonRightSegmental);
                    if (!imgButtonLeftSegmental.isEnabled())
                        enable(imgButtonLeftSegmental);
                }
            }
        });
        // The segment pager starts at position 0, so its left arrow begins disabled.
        disable(imgButtonLeftSegmental);

        viewPagerSegmentalPicker.setVisibility(View.INVISIBLE);
        imgButtonLeftSegmental.setVisibility(View.INVISIBLE);
        imgButtonRightSegmental.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies a new part: sets the title, shows or hides the segment controls, rebuilds datas from
     * the matching measurement field, selects the last point and redraws the graph.
     */
    private void partPickerSelectedItem(int index) {
        optPart = parts[index];
        tvTitle.setText(optPart.toString());

        // Uses the measurement selected before this call, which may be a tapped point, since
        // optMeasurement is reset only further down.
        if (F.isSegmental(measurements.get(optMeasurement).Model)) {
            // Changing part always returns to the full body, and the segment picker and pager are
            // put back to their first item to match.
            optSegmental = Segmental.FULL_BODY;

            if (optPart == Part.FAT || optPart == Part.MUSCLE) {
                segmentalPicker.setSelectedItem(0);
                segmentalPicker.setVisibility(View.VISIBLE);

                viewPagerSegmentalPicker.setCurrentItem(0);
                viewPagerSegmentalPicker.setVisibility(View.VISIBLE);
                imgButtonLeftSegmental.setVisibility(View.VISIBLE);
                imgButtonRightSegmental.setVisibility(View.VISIBLE);
            } else {
                segmentalPicker.setVisibility(View.INVISIBLE);
                viewPagerSegmentalPicker.setVisibility(View.INVISIBLE);
                imgButtonLeftSegmental.setVisibility(View.INVISIBLE);
                imgButtonRightSegmental.setVisibility(View.INVISIBLE);
            }
        } else {
            segmentalPicker.setVisibility(View.INVISIBLE);
            viewPagerSegmentalPicker.setVisibility(View.INVISIBLE);
            imgButtonLeftSegmental.setVisibility(View.INVISIBLE);
            imgButtonRightSegmental.setVisibility(View.INVISIBLE);
        }

        // One point per measurement with x equal to its list index, so a tap on the graph can use
        // x directly as an index into measurements.
        datas = new DataPoint[measurements.size()];
        switch (optPart) {
            case WEIGHT: {
                for (int i = 0; i < datas.length; i++)
                    datas[i] = new DataPoint(i, measurements.get(i).Weight);
                break;
            }
            case FAT: {
                for (int i = 0; i < datas.length; i++)
                    datas[i] = new DataPoint(i, measurements.get(i).FatMass);
                break;
            }
            case WATER: {
                for (int i = 0; i < datas.length; i++)
                    datas[i] = new DataPoint(i, measurements.get(i).TotalBodyWater);
                break;
            }
            case MUSCLE: {
                for (int i = 0; i < datas.length; i++)
                    datas[i] = new DataPoint(i, measurements.get(i).MuscleMass);
                break;
            }
            case METABOLIC_AGE: {
                for (int i = 0; i < datas.length; i++) {
                    // Metabolic age is computed by F from the whole measurement rather than read
                    // from a field.
                    int metabolicAge = F.getMetabolicAge(measurements.get(i));
                    datas[i] = new DataPoint(i, metabolicAge);
                }
                break;
            }
            case BONE: {
                for (int i = 0; i < datas.length; i++)
                    datas[i] = new DataPoint(i, measurements.get(i).BoneMass);
                break;
            }
            case VISCERAL_FAT: {
                for (int i = 0; i < datas.length; i++)
                    datas[i] = new DataPoint(i, measurements.get(i).VisceralFatRate);
                break;
            }
            case BMRB: {
                for (int i = 0; i < datas.length; i++)
                    datas[i] = new DataPoint(i, measurements.get(i).BMRB);
                break;
            }
            case BMI: {
                for (int i = 0; i < datas.length; i++)
                    datas[i] = new DataPoint(i, measurements.get(i).BMI);
                break;
            }
        }

        // Unit suffix for the panel: kg for the mass parts, kcal for BMRB, and empty for the rest,
        // which leaves only a trailing space after the number.
        String type = "";
        switch (optPart) {
            case WEIGHT:
            case FAT:
            case WATER:
            case MUSCLE:
            case BONE:
                type = "kg";
                break;
            case METABOLIC_AGE:
                break;
            case VISCERAL_FAT:
                break;
            case BMRB:
                type = "kcal";
                break;
            case BMI:
                break;
        }
        // Reselects the last point; with five measurements the panel shows datas[4].getY(), for
        // example with " kg" appended for fat.
        optMeasurement = datas.length - 1;
        String value = datas[optMeasurement].getY() + " " + type;
        tvValue.setText(value);

        updateGraphView();
    }

    /**
     * Applies a new segment for the current part: only fat and muscle have per-segment fields, so
     * only those two parts fill datas here, and the panel shows the value for the selected
     * measurement.
     */
    private void segmentalPickerSelectedItem(int index) {
        segmentalIndex = index;
        optSegmental = segmentals[index];
        // The array is replaced before the switch, so each case must fill every entry from the
        // chosen segment's field.
        datas = new DataPoint[measurements.size()];
        switch (optSegmental) {
            // The full body uses the same whole-body fields as partPickerSelectedItem, so
            // returning to it restores the original curve.
            case FULL_BODY: {
                if (optPart == Part.FAT) {
                    String value = measurements.get(optMeasurement).FatMass + " kg";
                    tvValue.setText(value);

                    for (int i = 0; i < datas.length; i++)
                        datas[i] = new DataPoint(i, measurements.get(i).FatMass);
                }
                if (optPart == Part.MUSCLE) {
                    String value = measurements.get(optMeasurement).MuscleMass + " kg";
                    tvValue.setText(value);

                    for (int i = 0; i < datas.length; i++)
                        datas[i] = new DataPoint(i, measurements.get(i).MuscleMass);
                }
                break;
            }
            case LEFT_ARM: {
                if (optPart == Part.FAT) {
                    String value = measurements.get(optMeasurement).LeftArmFatMass + " kg";
                    tvValue.setText(value);

                    for (int i = 0; i < datas.length; i++)
                        datas[i] = new DataPoint(i, measurements.get(i).LeftArmFatMass);
                }
                if (optPart == Part.MUSCLE) {
                    String value = measurements.get(optMeasurement).LeftArmMuscleMass + " kg";
                    tvValue.setText(value);

                    for (int i = 0; i < datas.length; i++)
                        datas[i] = new DataPoint(i, measurements.get(i).LeftArmMuscleMass);
                }
                break;
            }
            case RIGHT_ARM: {
                if (optPart == Part.FAT) {
                    String value = measurements.get(optMeasurement).RightArmFatMass + " kg";
                    tvValue.setText(value);

                    for (int i = 0; i < datas.length; i++)
                        datas[i] = new DataPoint(i, measurements.get(i).RightArmFatMass);
                }
                if (optPart == Part.MUSCLE) {
                    String value = measurements.get(optMeasurement).RightArmMuscle + " kg";
                    tvValue.setText(value);

                    for (int i = 0; i < datas.length; i++)
                        datas[i] = new DataPoint(i, measurements.get(i).RightArmMuscle);
                }
                break;
            }
            case LEFT_LEG: {
                if (optPart == Part.FAT) {
                    String value = measurements.get(optMeasurement).LeftLegFatMass + " kg";
                    tvValue.setText(value);

                    for (int i = 0; i < datas.length; i++)
                        datas[i] = new DataPoint(i, measurements.get(i).LeftLegFatMass);
                }
                if (optPart == Part.MUSCLE) {
                    String value = measurements.get(optMeasurement).LeftLegMuscle + " kg";
                    tvValue.setText(value);

                    for (int i = 0; i < datas.length; i++)
                        datas[i] = new DataPoint(i, measurements.get(i).LeftLegMuscle);
                }
                break;
            }
            case RIGHT_LEG: {
                if (optPart == Part.FAT) {
                    String value = measurements.get(optMeasurement).RightLegFatMass + " kg";
                    tvValue.setText(value);

                    for (int i = 0; i < datas.length; i++)
                        datas[i] = new DataPoint(i, measurements.get(i).RightLegFatMass);
                }
                if (optPart == Part.MUSCLE) {
                    String value = measurements.get(optMeasurement).RightLegMuscle + " kg";
                    tvValue.setText(value);

                    for (int i = 0; i < datas.length; i++)
                        datas[i] = new DataPoint(i, measurements.get(i).RightLegMuscle);
                }
                break;
            }
            case TRUNK: {
                if (optPart == Part.FAT) {
                    String value = measurements.get(optMeasurement).TrunkFatMass + " kg";
                    tvValue.setText(value);

                    for (int i = 0; i < datas.length; i++)
                        datas[i] = new DataPoint(i, measurements.get(i).TrunkFatMass);
                }
                if (optPart == Part.MUSCLE) {
                    String value = measurements.get(optMeasurement).TrunkMuscleMass + " kg";
                    tvValue.setText(value);

                    for (int i = 0; i < datas.length; i++)
                        datas[i] = new DataPoint(i, measurements.get(i).TrunkMuscleMass);
                }
                break;
            }
        }

        updateGraphView();
    }

    /**
     * Handles a tap on a graph point: selects that measurement, shows its date in a toast and puts
     * the tapped value in the panel.
     */
    private OnDataPointTapListener dataPointTapListener = new OnDataPointTapListener() {
        @Override
        public void onTap(Series series, DataPointInterface dataPoint) {
            double x = dataPoint.getX();
            double y = dataPoint.getY();
            // Points sit at x = 0..n-1, so the x value, cast to int, is the measurement's index;
            // tapping the third point gives x = 2.0 and selects measurements.get(2).
            optMeasurement = (int) x;
            String type = "";
            switch (optPart) {
                case WEIGHT:
                case FAT:
                case WATER:
                case MUSCLE:
                case BONE:
                    type = "kg";
                    break;
                case METABOLIC_AGE:
                    break;
                case VISCERAL_FAT:
                    break;
                case BMRB:
                    type = "kcal";
                    break;
                case BMI:
                    break;
            }

            // The stored DateTime is read as year-month-day with a 24-hour time, then shown day
            // first; when parsing fails no toast appears but the panel is still updated below.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            Date date = null;
            try {
                date = input.parse(measurements.get(optMeasurement).DateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Toast.makeText(context, output.format(date), Toast.LENGTH_LONG).show();
            }

            // For the full body the tapped y is shown directly; for other segments the value is
            // read again from the per-segment field of the selected measurement, which is the same
            // field plotted by segmentalPickerSelectedItem.
            switch (optSegmental) {
                case FULL_BODY: {
                    String value = y + " " + type;
                    tvValue.setText(value);
                    break;
                }
                case RIGHT_ARM: {
                    if (optPart == Part.FAT) {
                        String value = measurements.get(optMeasurement).RightArmFatMass + " " + type;
                        tvValue.setText(value);
                    }
                    if (optPart == Part.MUSCLE) {
                        String value = measurements.get(optMeasurement).RightArmMuscle + " " + type;
                        tvValue.setText(value);
                    }
                    break;
                }
                case LEFT_ARM: {
                    if (optPart == Part.FAT) {
                        String value = measurements.get(optMeasurement).LeftArmFatMass + " " + type;
                        tvValue.setText(value);
                    }
                    if (optPart == Part.MUSCLE) {
                        String value = measurements.get(optMeasurement).LeftArmMuscleMass + " " + type;
                        tvValue.setText(value);
                    }
                    break;
                }
                case TRUNK: {
                    if (optPart == Part.FAT) {
                        String value = measurements.get(optMeasurement).TrunkFatMass + " " + type;
                        tvValue.setText(value);
                    }
                    if (optPart == Part.MUSCLE) {
                        String value = measurements.get(optMeasurement).TrunkMuscleMass + " " + type;
                        tvValue.setText(value);
                    }
                    break;
                }
                case RIGHT_LEG: {
                    if (optPart == Part.FAT) {
                        String value = measurements.get(optMeasurement).RightLegFatMass + " " + type;
                        tvValue.setText(value);
                    }
                    if (optPart == Part.MUSCLE) {
                        String value = measurements.get(optMeasurement).RightLegMuscle + " " + type;
                        tvValue.setText(value);
                    }
                    break;
                }
                case LEFT_LEG: {
                    if (optPart == Part.FAT) {
                        String value = measurements.get(optMeasurement).LeftLegFatMass + " " + type;
                        tvValue.setText(value);
                    }
                    if (optPart == Part.MUSCLE) {
                        String value = measurements.get(optMeasurement).LeftLegMuscle + " " + type;
                        tvValue.setText(value);
                    }
                    break;
                }
            }
        }
    };
}
