/*
 * Body segments, from the whole body to each limb and the trunk, where each toString returns a
 * short Turkish display label and the limb labels are abbreviated.
 */
package norrotor.src.tartiweb.model;

public enum Segmental {
    FULL_BODY{
        public String toString() {
            return "Vücut";
        }
    },
    LEFT_ARM{
        public String toString() {
            return "Sol K.";
        }
    },
    RIGHT_ARM{
        public String toString() {
            return "Sağ K.";
        }
    },
    LEFT_LEG{
        public String toString() {
            return "Sol B.";
        }
    },
    RIGHT_LEG{
        public String toString() {
            return "Sağ B.";
        }
    },
    TRUNK{
        public String toString() {
            return "Gövde";
        }
    }
}
