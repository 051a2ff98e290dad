// Stand-in for the push service's SDK (not served here): answers an alias registration.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
