// Stand-in for the Kakao SDK's (v1) feed content: title, image, link and description.
package com.kakao.message.template;

public class ContentObject {
    final String title, imageUrl, description;
    final LinkObject link;

    private ContentObject(Builder b) {
        title = b.title;
        imageUrl = b.imageUrl;
        link = b.link;
        description = b.description;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    public static class Builder {
        private final String title, imageUrl;
        private final LinkObject link;
        private String description;

        Builder(String title, String imageUrl, LinkObject link) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.link = link;
        }

        public Builder setDescrption(String description) { this.description = description; return this; }
        public ContentObject build() { return new ContentObject(this); }
    }
}
