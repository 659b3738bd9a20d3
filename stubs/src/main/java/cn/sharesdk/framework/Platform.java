// Stand-in for a ShareSDK share platform, written from the app's caller (util/DialogUtils, where it
// is only the first parameter of the PlatformActionListener callbacks). It carries the platform name.
package cn.sharesdk.framework;

public class Platform {

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
