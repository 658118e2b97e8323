/*
 * Extends an ArrayList of ContentModel with a linear search by id.
 */
package jalrevel.py.com.pontifex.accesdata.model;

import java.util.ArrayList;

public class ContentList extends ArrayList<ContentModel> {

    public ContentModel getContentById(String pId){
        for(ContentModel content:this){
            // The first match in list order wins, and null is returned when nothing matches.
            if(content.getId().equals(pId)){
                return content;
            }
        }
        return null;
    }
}
