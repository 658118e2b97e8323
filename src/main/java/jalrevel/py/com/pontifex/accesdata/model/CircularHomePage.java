/*
 * Holds an icon, title, description, button text and active flag in public mutable fields, each
 * copied straight from the matching constructor argument.
 */
package jalrevel.py.com.pontifex.accesdata.model;

public class CircularHomePage {

    public String icon;
    public String title;
    public String description;
    public String button_txt;
    public boolean active;
    
    public CircularHomePage(String picon, String ptitle, String pdescription, String pbutton_txt, boolean pActive){
        this.icon = picon;
        this.title = ptitle;
        this.description = pdescription;
        this.button_txt = pbutton_txt;
        this.active = pActive;
    }
}
