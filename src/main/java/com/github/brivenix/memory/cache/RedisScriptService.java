/*
 * Declares Lua script operations; each takes a key that an implementation may use to choose the
 * node that runs the script.
 */
package com.github.brivenix.memory.cache;

import java.util.List;

public interface RedisScriptService {

    Object eval(String key, String script, List<String> keys, List<String> args);

    Object evalsha(String key, String sha1, List<String> keys, List<String> args);

    String scriptLoad(String script, String key);

    Boolean scriptExists(String sha1, String key);

}
