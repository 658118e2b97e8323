/*
 * An ArrayList of EngageObject whose only constructor fills it with the elements of a given
 * collection.
 */
package jalrevel.py.com.pontifex.accesdata.model;

import java.util.ArrayList;
import java.util.Collection;

public class EngageListObject extends ArrayList<EngageObject> {
    public EngageListObject(Collection<? extends EngageObject> data)
    {
        super(data);

    }
}
