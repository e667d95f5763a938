// Stand-in for the Udesk customer-service SDK's chat configuration, which no registry serves:
// holds the default user info the app passes to the chat.
package cn.udesk.config;

import java.util.Map;

public class UdeskConfig {
    public Map<String, String> defaultUserInfo;

    public static class Builder {
        private Map<String, String> defaultUserInfo;

        public Builder setdefaultUserInfo(Map<String, String> defaultUserInfo) {
            this.defaultUserInfo = defaultUserInfo;
            return this;
        }

        public UdeskConfig build() {
            UdeskConfig config = new UdeskConfig();
            config.defaultUserInfo = defaultUserInfo;
            return config;
        }
    }
}
