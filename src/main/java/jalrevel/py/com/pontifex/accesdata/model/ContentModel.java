/*
 * Holds one content card as plain fields, filled one by one through the setters and read back
 * through the getters. Each of the three links is built as a Link from a caption and a url passed
 * together, so there is no way to set a caption or url on its own.
 */
package jalrevel.py.com.pontifex.accesdata.model;

/**
 * One content card; each link stays null when the card has none.
 */
public class ContentModel {

    private String id;
    private String title;
    private String subtitle;
    private String description;
    private String thumbnail;
    private String image;
    private String video;
    /**
     * link1 to link3 are only ever set by setLink1 to setLink3, which take two strings, not a
     * Link.
     */
    private Link link1;
    private Link link2;
    private Link link3;

    /**
     * A card link: the caption shown and the url it opens.
     */
    public static class Link {
        private String title;
        private String content;

        /**
         * A Link is never changed after construction; it has no setters.
         */
        public Link(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public Link getLink1() {
        return link1;
    }

    /**
     * Replaces any earlier link1 with a new Link. Even null caption and url give a non-null Link,
     * so getLink1 is then non-null.
     */
    public void setLink1(String caption, String url) {
        link1 = new Link(caption, url);
    }

    public Link getLink2() {
        return link2;
    }

    public void setLink2(String caption, String url) {
        link2 = new Link(caption, url);
    }

    public Link getLink3() {
        return link3;
    }

    public void setLink3(String caption, String url) {
        link3 = new Link(caption, url);
    }
}
