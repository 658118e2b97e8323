package jalrevel.py.com.pontifex.util.WS.WSHelpers;

/**
 * Un dato de las listas de suscripcion: el id que se envia y el nombre que se muestra.
 */
public class DatosSuscription {

    private String id;
    private String nombre;

    /**
     * Both values are stored exactly as given, null included.
     */
    public DatosSuscription(String id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }
}
