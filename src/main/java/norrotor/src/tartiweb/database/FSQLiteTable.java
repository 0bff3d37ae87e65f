/*
 * Names the two tables FSQLite works on; the toString of each constant gives the SQL table name.
 */
package norrotor.src.tartiweb.database;

public enum FSQLiteTable {
    Measurement {
        @Override
        public String toString() {
            return "Measurement";
        }
    },
    Sync {
        @Override
        public String toString() {
            return "Sync";
        }
    }
}
