package com.lanmedor.sdk.data.model;

/**
 * One token of a rich description: a plain word (String), a user mention (MembersModel), a
 * community mention (CommunityModel) or a link (HyperlinkModel).
 */
public class CommentWordModel {
    private Object content;
    private boolean isMention;

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public void setMention(boolean mention) {
        this.isMention = mention;
    }
}
