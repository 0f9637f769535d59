package com.seltalia.goodnews.mvp.model;

import java.util.List;

/** The promotion grid (banner/list). */
public class BannerBean {
    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private String title;
        private String icon;
        /** eat, water, card, walk, or anything else for a web page at {@code url}. */
        private String toUrl;
        private String url;

        public String getTitle() { return title; }
        public String getIcon() { return icon; }
        public String getToUrl() { return toUrl; }
        public String getUrl() { return url; }
    }
}
