/*
 * Holds one account's screen name and profile picture URL, which Jackson fills from the matching
 * JSON keys; the two getters only read them.
 */
package gd.shout.android.shoutapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One Twitter account found by {@link ShoutNetworking#searchTwitter}.
 */
public class TwitterSearchResult implements Serializable {

    @JsonProperty("screen_name")
    private String screen_name;

    @JsonProperty("profile_pic_url")
    private String profile_pic_url;

    public String getScreenName() {
        return screen_name;
    }

    public String getProfilePicURL() {
        return profile_pic_url;
    }
}
