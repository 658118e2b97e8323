/*
 * Holds the name string of a custom maps-receive permission.
 */
package jalrevel.py.com.pontifex;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "ciclismo.jalrevel.py.com.pontifex.permission.MAPS_RECEIVE";
    }
}
