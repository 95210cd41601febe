/*
 * Plain holder for one Downloads row, with one field per column that Database.onCreate declares
 * and a getter and setter for each. It does no checking, so any field stays null until set.
 */
package ir.zensalio.profile.DataModel;

/**
 * One row of the Downloads table.
 */
public class DataModel {

    private int id;
    private String profile_pic_link;
    private String profile_name;
    /**
     * The remote picture address with its query string kept, as HomeTest checks.
     */
    private String image_link;
    /**
     * Going by the tests, the saved file's name in the InstaDownload folder, such as post1.jpg or
     * clip1.mp4, not a link.
     */
    private String image;
    private String content;
    private String post_link;
    /**
     * The tests store "image" or "video" here.
     */
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProfile_pic_link() {
        return profile_pic_link;
    }

    public void setProfile_pic_link(String profile_pic_link) {
        this.profile_pic_link = profile_pic_link;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public String getImage_link() {
        return image_link;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPost_link() {
        return post_link;
    }

    public void setPost_link(String post_link) {
        this.post_link = post_link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
