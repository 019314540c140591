/*
 * Constant values for YouTube list and search requests: string values for order, duration,
 * definition and upload-date filters, category id strings, and numeric limits.
 */
package com.cyledex.itube.api;

public class YouTubeParams {

	 /**
	  * The filter classes only group string constants and are referenced by full path, such as
	  * YouTubeParams.SearchFilters.OrderFilter.DATE.
	  */
	 public final class SearchFilters {

	        public final class OrderFilter {
	            public static final String VIEW_COUNT = "viewCount";
	            public static final String TITLE = "title";
	            public static final String RATING = "rating";

	            public static final String DATE = "date";
	            public static final String MOST_POPULAR = "mostPopular";
	            public static final String RELEVANCE = "relevance";
	            public static final String VIDEO_COUNT = "videoCount";
	        }

	        public final class DurationFilter {
	            public static final String ANY = "any";
	            public static final String LONG = "long";
	            public static final String MEDIUM = "medium";
	            public static final String SHORT = "short";
	        }

	        public final class DefinitionFilter {
	            public static final String ANY = "any";
	            public static final String STANDARD = "standard";
	            public static final String HIGH = "high";
	        }

	        public final class UploadDateFilter {
	            public static final String ANY = "any";
	            public static final String TODAY = "today";
	            public static final String THIS_WEEK = "thisWeek";
	            public static final String THIS_MONTH = "thisMonth";
	        }
	    }

	    /**
	     * This is the page size for list requests. Since ids come from one page,
	     * the follow-up videos request never needs more than this many.
	     */
	    public static final long MAX_RESULTS = 25;
	    
	    public final class VideoCategories {
	        /**
	         * Category ids kept as strings, including three negative ids.
	         */
	        public static final String CATEGORY_MINUS_ONE = "-1";
	        public static final String CATEGORY_MINUS_TWO = "-2";
	        public static final String CATEGORY_MINUS_THREE = "-3";
	        public static final String CATEGORY_30 = "30";
	        public static final String CATEGORY_10 = "10";
	        public static final String CATEGORY_17 = "17";
	        public static final String CATEGORY_20 = "20";
	        public static final String CATEGORY_27 = "27";
	        public static final String CATEGORY_43 = "43";
	        /**
	         * The nine category constants above, joined by commas without spaces: the negative ids
	         * first, then the rest in ascending order.
	         */
	        public static final String ALL_CATEGORY_IDS = "-1,-2,-3,10,17,20,27,30,43";
	    }
	   
	    public static final int THUMBNAIL_COUNT = 4;

		public static final int MAX_ATTEMPTS = 5;
		public static final long SHORT_INTERVAL = 4;
}
