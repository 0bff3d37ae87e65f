/*
 * Measurement kinds shown to the user, where each constant overrides toString with a fixed Turkish
 * label, so any code that prints or lists them shows the label and not the constant name.
 */
package norrotor.src.tartiweb.model;

public enum Part {
    WEIGHT{
        public String toString() {
            return "Ağırlık";
        }
    },
    FAT{
        public String toString() {
            return "Yağ";
        }
    },
    WATER{
        public String toString() {
            return "Su";
        }
    },
    MUSCLE{
        public String toString() {
            return "Kas";
        }
    },
    METABOLIC_AGE{
        public String toString() {
            return "Metabolik Yaş";
        }
    },
    BONE{
        public String toString() {
            return "Kemik";
        }
    },
    VISCERAL_FAT{
        public String toString() {
            return "İç Yağlanma";
        }
    },
    /**
     * BMRB displays as BMR, while BMI keeps its own name.
     */
    BMRB{
        public String toString() {
            return "BMR";
        }
    },
    BMI{
        public String toString() {
            return "BMI";
        }
    }
}
