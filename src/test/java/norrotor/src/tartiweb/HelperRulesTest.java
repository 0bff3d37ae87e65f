/*
 * Checks three helper rules under Robolectric: conversion between day-month-year and
 * year-month-day date text, with malformed or impossible dates refused by a ParseException; the
 * metabolic age derived from a measurement's BMR reading; and refusal of a JSON reading that lacks
 * a required key.
 */
package norrotor.src.tartiweb;

import static org.junit.Assert.*;

import norrotor.src.tartiweb.helper.F;
import norrotor.src.tartiweb.model.MMeasurement;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void datesConvertBothWaysAndRefuseOtherForms() throws ParseException {
        assertEquals("1990-05-14", F.date_TR_to_EN("14-05-1990"));
        assertEquals("14-05-1990", F.date_EN_to_TR("1990-05-14"));
        // The empty string, a date already in year-month-day order and an impossible 31 February
        // must all throw, so the conversion has to reject impossible days rather than roll them
        // into the next month.
        for (String bad : new String[]{"", "1990-05-14", "31-02-1990"}) {
            try {
                F.date_TR_to_EN(bad);
                fail("accepted " + bad);
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void metabolicAgeIsTheAgeWhoseStandardBmrMatchesTheReading() {
        MMeasurement m = new MMeasurement();
        m.Weight = 60;
        m.Height = 165;
        m.Gender = 0;
        // 10 * 60 + 6.25 * 165 - 5 * 30 - 161 = 1320.25
        m.BMRB = 1320;
        assertEquals(30, F.getMetabolicAge(m));
        m.Gender = 1;
        // The same reading for a man uses +5 instead of -161: 600 + 1031.25 + 5 - 1320 = 316.25,
        // and 316.25 / 5 = 63.25, hence 63.
        assertEquals(63, F.getMetabolicAge(m));
        m.BMRB = 0;
        assertEquals("no BMR, no metabolic age", 0, F.getMetabolicAge(m));
    }

    @Test
    public void aMeasurementMissingARequiredKeyIsRefusedWhole() {
        try {
            // Weight, BasalMetabolism and FatRate are present but CheckSum is not, and setData
            // must throw a JSONException.
            new MMeasurement().setData(new JSONObject().put("Weight", 70.5).put("BasalMetabolism", 1500).put("FatRate", 21.5));
            fail("read a reading without its CheckSum");
        } catch (JSONException expected) {
        }
    }
}
