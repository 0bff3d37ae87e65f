/*
 * Three body measures whose toString returns a fixed Turkish display label rather than the
 * constant name.
 */
package norrotor.src.tartiweb.model;

public enum GeneralSegmental {
    FAT{
        public String toString() {
            return "Yağ";
        }
    },
    MUSCLE{
        public String toString() {
            return "Kas";
        }
    },
    FFM{
        public String toString() {
            return "Yağsız Kütle";
        }
    }
}
