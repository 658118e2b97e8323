package jalrevel.py.com.pontifex.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a .properties file from the app's assets.
 */
public class AssetsPropertiesReader {

    private Context context;

    public AssetsPropertiesReader(Context context) {
        this.context = context;
    }

    /**
     * An asset that cannot be read gives empty properties.
     */
    public Properties getProperties(String fileName) {
        // Created before the try so that a missing or unreadable file still returns a non-null,
        // empty object.
        Properties properties = new Properties();
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }
}
