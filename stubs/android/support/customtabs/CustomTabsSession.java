// Stand-in for the custom tabs library (not served here): a session with the browser.
package android.support.customtabs;

public class CustomTabsSession {
}
