// Stand-in for the Kakao SDK's (v1) feed template; toText() is what the stand-in link service
// shares.
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {
    final ContentObject content;
    final List<ButtonObject> buttons;

    private FeedTemplate(Builder b) {
        content = b.content;
        buttons = b.buttons;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    /**
     * Image URL, web URL and buttons are left out here, though the Kakao SDK's feed message
     * carries them.
     */
    public String toText() {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[] { content.title, content.description, content.link.mobileWebUrl }) {
            if (s != null && !s.isEmpty()) sb.append(sb.length() > 0 ? "\n" : "").append(s);
        }
        return sb.toString();
    }

    public static class Builder {
        private final ContentObject content;
        private final List<ButtonObject> buttons = new ArrayList<>();

        Builder(ContentObject content) { this.content = content; }
        public Builder addButton(ButtonObject button) { buttons.add(button); return this; }
        public FeedTemplate build() { return new FeedTemplate(this); }
    }
}
