/*
 * Plain holder for one Profiles row, with a getter and setter per field except profile_link, which
 * can be set but has no getter.
 */
package ir.zensalio.profile.DataModel;

/**
 * One row of the Profiles table.
 */
public class DataModel2 {

    private int id;
    private String profile_link;
    private String profile_name;
    private String profile;
    /**
     * The Profiles table names this column profile_bio, so any code mapping rows to this field
     * must use that column name.
     */
    private String bio;
    private String image_link;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProfile_link(String profile_link) {
        this.profile_link = profile_link;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getImage_link() {
        return image_link;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }
}
