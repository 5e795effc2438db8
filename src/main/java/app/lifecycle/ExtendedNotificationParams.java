/*
 * Immutable holder for three strings (title, stopText and contentText) plus the
 * onlyStatisticsProxy boolean, with value equality over all four fields.
 */
package app.lifecycle;

public final class ExtendedNotificationParams {
    public final String title;
    public final String stopText;
    public final boolean onlyStatisticsProxy;
    public final String contentText;

    public ExtendedNotificationParams(String title, String stopText, boolean onlyStatisticsProxy, String contentText) {
        // Each string is passed to Intrinsics.checkNotNullParameter with its own name before assignment. The primitive
        // boolean is not passed, since it cannot be null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stopText, "stopText");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(contentText, "contentText");
        this.title = title;
        this.stopText = stopText;
        this.onlyStatisticsProxy = onlyStatisticsProxy;
        this.contentText = contentText;
    }

    /** No texts yet: what the session shows before the app sends its own. */
    public ExtendedNotificationParams() {
        this("", "", false, "");
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExtendedNotificationParams)) {
            return false;
        }
        ExtendedNotificationParams extendedNotificationParams = (ExtendedNotificationParams) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.title, extendedNotificationParams.title)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.stopText, extendedNotificationParams.stopText)) {
            return false;
        }
        // The boolean is compared directly, while the strings go through Intrinsics.areEqual.
        if (this.onlyStatisticsProxy != extendedNotificationParams.onlyStatisticsProxy) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.contentText, extendedNotificationParams.contentText);
    }

    public final int hashCode() {
        // Chain over title, stopText, onlyStatisticsProxy and contentText. For example, "a", "b",
        // false and "c" hash to 97, 98, 1237 and 99, giving ((97*31+98)*31+1237)*31+99 = 3022351.
        return this.contentText.hashCode() + ((Boolean.hashCode(this.onlyStatisticsProxy) + ((this.stopText.hashCode() + (this.title.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        String title = this.title;
        String stopText = this.stopText;
        boolean onlyStatisticsProxy = this.onlyStatisticsProxy;
        String contentText = this.contentText;
        StringBuilder sb = new StringBuilder("ExtendedNotificationParams(title=");
        sb.append(title);
        sb.append(", stopText=");
        sb.append(stopText);
        sb.append(", onlyStatisticsProxy=");
        sb.append(onlyStatisticsProxy);
        sb.append(", contentText=");
        sb.append(contentText);
        sb.append(")");
        return sb.toString();
    }
}
