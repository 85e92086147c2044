package com.gism.sdk;

import com.gism.sdk.event.PayGismEvent;

/**
 * Stand-in for the UC channel SDK's event builders (not served by any registry).
 */
public class GismEventBuilder {
    public static RegisterBuilder onRegisterEvent() {
        return new RegisterBuilder();
    }

    public static PayGismEvent.Builder onPayEvent() {
        return new PayGismEvent.Builder();
    }

    public static class RegisterBuilder {
        private boolean success;
        private String type;

        public RegisterBuilder isRegisterSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public RegisterBuilder registerType(String type) {
            this.type = type;
            return this;
        }

        public String build() {
            return "register " + type + " " + success;
        }
    }
}
