/*
 * Holds the signed-in user's account data, exchanged with the server as JSON through the
 * @SerializedName keys. It has no parcel code, so unlike the other models here it cannot travel as
 * a Parcelable.
 */
package telvalor.blogto.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user. service, facebookIdentifier and facebookToken are sent when signing in;
 * token is the API token the server returns; avatarString is a Base64 image to upload.
 */
public class User {

    @Expose
    @SerializedName("full_name")
    private String fullName;

    @Expose
    @SerializedName("service")
    private String service;

    @Expose
    @SerializedName("facebook_identifier")
    private String facebookIdentifier;

    @Expose
    @SerializedName("facebook_token")
    private String facebookToken;

    @Expose
    @SerializedName("token")
    private String token;

    /**
     * The JSON key "avatar" maps to avatarString, while "avatar_url" is a separate field, so an
     * image being uploaded and an image's URL are never held in the same field.
     */
    @Expose
    @SerializedName("avatar")
    private String avatarString;

    @Expose
    @SerializedName("avatar_url")
    private String avatarUrl;

    /**
     * No-argument constructor, which Gson can call when it builds a User from JSON; every field
     * starts null until a setter or the parser fills it.
     */
    public User() {}

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getFacebookIdentifier() {
        return facebookIdentifier;
    }

    public void setFacebookIdentifier(String facebookIdentifier) {
        this.facebookIdentifier = facebookIdentifier;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatarString() {
        return avatarString;
    }

    public void setAvatarString(String avatarString) {
        this.avatarString = avatarString;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
