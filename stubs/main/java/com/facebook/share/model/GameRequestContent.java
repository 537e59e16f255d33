// Stand-in for the Facebook SDK's GameRequestContent: the fields of a game request.
package com.facebook.share.model;

public class GameRequestContent {
    /**
     * Holds only ASKFOR and SEND; the SDK's enum also has TURN.
     */
    public enum ActionType {
        ASKFOR,
        SEND
    }

    private final String objectId;
    private final ActionType actionType;
    private final String to;
    private final String title;
    private final String message;

    private GameRequestContent(Builder b) {
        objectId = b.objectId;
        actionType = b.actionType;
        to = b.to;
        title = b.title;
        message = b.message;
    }

    public String getObjectId() {
        return objectId;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getTo() {
        return to;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Takes only these five fields; the SDK's builder also takes data, filters and suggestions.
     */
    public static class Builder {
        private String objectId;
        private ActionType actionType;
        private String to;
        private String title;
        private String message;

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
