/*
 * Models a Weibo user shown in an invite list, where header rows and user rows share this one
 * type. builder fills a user from one JSON object plus a type given by the caller, and
 * builderHeader turns a blank instance into a section header. getMyFlowerNeed joins up to two
 * server groups into runs of a header followed by its members. getList reads a different key set
 * from a "data" array. Rows are told apart by isTitle, and user rows by type 0 or 1.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class InviteWeiboUser {

    private String avatar;
    private String description;
    private String weiboid;
    private String meili_id;
    private String is_following;
    private String name;
    /**
     * Set by builder from its argument; getMyFlowerNeed passes 0 for the first group and 1 for the
     * second.
     */
    private int type;
    private boolean isTitle = false;
    private String meili_nickname;
    /**
     * Public and never written here, so it starts false on each new instance.
     */
    public boolean isSelected;

    public String getMeili_nickname() {
        return meili_nickname;
    }

    public void setMeili_nickname(String meili_nickname) {
        this.meili_nickname = meili_nickname;
    }

    /*
     * create the object createInviteWeiboUser
     */
    public static InviteWeiboUser builder(JSONObject obj, int type) {
        // A null object gives null. Otherwise the JSON key "weibo_name" fills name and "weibo_id"
        // fills weiboid, while the other keys match their fields.
        if (obj == null) {
            return null;
        }
        InviteWeiboUser user = new InviteWeiboUser();
        user.setMeiliId(JSonUtils.getString(obj, "meili_id"));
        user.setMeili_nickname(JSonUtils.getString(obj, "meili_nickname"));
        user.setAvatar(JSonUtils.getString(obj, "avatar"));
        user.setDescription(JSonUtils.getString(obj, "description"));
        user.setWeiboid(JSonUtils.getString(obj, "weibo_id"));
        user.setName(JSonUtils.getString(obj, "weibo_name"));
        user.setIs_following(JSonUtils.getString(obj, "is_following"));
        user.setType(type);

        return user;
    }

    public String getIs_following() {
        return is_following;
    }

    public void setIs_following(String is_following) {
        this.is_following = is_following;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWeiboid() {
        return weiboid;
    }

    public void setWeiboid(String weiboid) {
        this.weiboid = weiboid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMeiliId(String meiliId) {
        this.meili_id = meiliId;
    }

    public String getMeiliId() {
        return meili_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean title) {
        this.isTitle = title;
    }

    /**
     * Used on an empty instance: name holds the group title and isTitle marks the row as a header,
     * leaving every user field null.
     */
    public void builderHeader(int type, String title) {
        this.type = type;
        this.name = title;
        this.isTitle = true;
    }

    public static List<InviteWeiboUser> getMyFlowerNeed(JSONObject info) {
        List<InviteWeiboUser> list = null;
        if (info != null) {
            JSONArray groups = JSonUtils.getJSonArray(info, "groups");
            if (groups != null) {
                // groups.get(0) and groups.get(1) are each read only when that index exists;
                // a missing entry is treated like a null group.
                JSONObject group = groups.size() > 0 ? (JSONObject) groups.get(0) : null;
                // The result is null when info is null or has no "groups" array, and empty when no
                // group has members. Example: groups [{title:"A", data:[u1,u2]}, {title:"B",
                // data:[]}] gives [header A, u1 (type 0), u2 (type 0)]; group B adds nothing
                // because its data is empty. Entries past index 1 are never read.
                list = new ArrayList<InviteWeiboUser>();
                JSONArray temp;
                if (group != null) {
                    temp = JSonUtils.getJSonArray(group, "data");
                    // A header is added only when the group has at least one member, so no empty
                    // section appears.
                    if (temp != null && temp.size() > 0) {
                        InviteWeiboUser header = new InviteWeiboUser();
                        header.builderHeader(0, JSonUtils.getString(group, "title"));
                        list.add(header);
                        for (int j = 0; j < temp.size(); j++) {
                            list.add(InviteWeiboUser.builder((JSONObject) temp.get(j), 0));
                        }
                    }
                }
                group = groups.size() > 1 ? (JSONObject) groups.get(1) : null;
                if (group != null) {
                    temp = JSonUtils.getJSonArray(group, "data");
                    if (temp != null && temp.size() > 0) {
                        InviteWeiboUser header = new InviteWeiboUser();
                        // Headers of both groups get type 0; only the member rows of the second
                        // group carry type 1.
                        header.builderHeader(0, JSonUtils.getString(group, "title"));
                        list.add(header);
                        for (int j = 0; j < temp.size(); j++) {
                            list.add(InviteWeiboUser.builder((JSONObject) temp.get(j), 1));
                        }
                    }
                }
            }

        }
        return list;
    }

    /**
     * Reads "nickname", "user_id" and "avatar_url" into name, weiboid and avatar, and skips null
     * elements. type stays 0 and isTitle stays false. A null obj gives null; a missing "data"
     * array gives an empty list.
     */
    public static ArrayList<InviteWeiboUser> getList(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ArrayList<InviteWeiboUser> list = new ArrayList<InviteWeiboUser>();
        JSONArray array = JSonUtils.getJSonArray(obj, "data");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject temp = (JSONObject) array.get(i);
                if (temp != null) {
                    InviteWeiboUser user = new InviteWeiboUser();
                    user.setName(JSonUtils.getString(temp, "nickname"));
                    user.setWeiboid(JSonUtils.getString(temp, "user_id"));
                    user.setAvatar(JSonUtils.getString(temp, "avatar_url"));
                    list.add(user);
                }
            }
        }
        return list;
    }

}
