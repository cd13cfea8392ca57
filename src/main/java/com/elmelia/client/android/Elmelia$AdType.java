package com.elmelia.client.android;

public enum Elmelia$AdType {
	preapp {
		@Override
		public String toString() {
			return "preapp";
		}
	},
	inapp {
		@Override
		public String toString() {
			return "inapp";
		}
	},
	banner {
		@Override
		public String toString() {
			return "banner";
		}
	},
	na {
		@Override
		public String toString() {
			return "na";
		}
	};
}
