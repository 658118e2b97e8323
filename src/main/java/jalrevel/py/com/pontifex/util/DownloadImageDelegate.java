package jalrevel.py.com.pontifex.util;

/**
 * Callback que recibe la ruta de la imagen descargada
 */
public interface DownloadImageDelegate {
    /**
     * Called once the download ends, with the local path of the saved image.
     */
    void processFinish(String path_loaded); //Receives the path of the loaded image
}
