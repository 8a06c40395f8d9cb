/*
 * Stand-in for UserVoice's configuration: the site, key and secret, the screens' options, the
 * user and the custom fields.
 */
package com.uservoice.uservoicesdk;

import java.util.Map;

public class Config {
    private final String mSite;
    private int mForumId;
    private int mTopicId;
    private boolean mShowForum = true;
    private boolean mShowPostIdea = true;
    private boolean mShowContactUs = true;
    private boolean mShowKnowledgeBase = true;
    private String mUser;
    private Map<String, String> mCustomFields;

    public Config(String site, String key, String secret) {
        mSite = site;
    }

    public void setForumId(int forumId) { mForumId = forumId; }
    public void setTopicId(int topicId) { mTopicId = topicId; }
    public void setShowForum(boolean show) { mShowForum = show; }
    public void setShowPostIdea(boolean show) { mShowPostIdea = show; }
    public void setShowContactUs(boolean show) { mShowContactUs = show; }
    public void setShowKnowledgeBase(boolean show) { mShowKnowledgeBase = show; }

    public void identifyUser(String guid, String name, String email) {
        mUser = guid;
    }

    public Map<String, String> getCustomFields() { return mCustomFields; }
    public void setCustomFields(Map<String, String> customFields) { mCustomFields = customFields; }

    public String getSite() { return mSite; }

    @Override
    public String toString() {
        return "site " + mSite + " forum " + mForumId + " topic " + mTopicId + " user " + mUser
                + " forum " + mShowForum + " idea " + mShowPostIdea + " contact " + mShowContactUs
                + " kb " + mShowKnowledgeBase + " fields " + mCustomFields;
    }
}
