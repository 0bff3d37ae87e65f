/*
 * Pairs an integer id with a name, both set by the constructor.
 */
package norrotor.src.tartiweb.model;

public class MApiTarti {

    public int id;
    public String name;

    public MApiTarti(int id, String name){
        this.id = id;
        this.name = name;
    }
}
