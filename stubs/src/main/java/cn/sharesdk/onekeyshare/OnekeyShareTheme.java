// Stand-in for the OnekeyShare share-sheet theme, written from the app's caller (util/DialogUtils).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
