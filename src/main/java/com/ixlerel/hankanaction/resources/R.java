package com.ixlerel.hankanaction.resources;

public final class R {
	
	private R() {
	}
	
	/** Container of color resource ids. */
	public static final class color {
		
		public static final int colorAccent = 2131034161;
		public static final int colorBackground = 2131034162;
		public static final int colorBlackTransparent = 2131034163;
		public static final int colorLogo = 2131034164;
		public static final int colorPrimary = 2131034165;
		public static final int colorPrimaryDark = 2131034166;
		public static final int transparent = 2131034348;
		
		private color() { }
	}
	
	/** Container of drawable ids. */
	public static final class drawable {
		
		public static final int notify_icon_small = 2131165378;
		
		private drawable() { }
	}
	
	/** Container of string ids. */
	public static final class string {
		
		public static final int admob_ad_unit_id = 2131623963;
		public static final int admob_app_id = 2131623964;
		public static final int app_id = 2131623965;
		public static final int app_name = 2131623966;
		public static final int application_id = 2131623968;
		public static final int default_web_client_id = 2131624017;
		public static final int facebook_app_id = 2131624022;
		public static final int fb_login_protocol_scheme = 2131624023;
		public static final int firebase_database_url = 2131624025;
		public static final int gcm_defaultSenderId = 2131624027;
		public static final int google_api_key = 2131624028;
		public static final int google_app_id = 2131624029;
		public static final int google_crash_reporting_api_key = 2131624030;
		public static final int google_storage_bucket = 2131624031;
		public static final int project_id = 2131624082;
		
		private string() { }
	}
	
	/** Container of xml ids. */
	public static final class xml {
		
		public static final int network_security_config = 2131820544;
		
		private xml() { }
	}
}
