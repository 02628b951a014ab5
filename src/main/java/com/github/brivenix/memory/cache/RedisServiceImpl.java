/*
 * Writes a Redis hash through one of three Lua scripts that are read from the classpath when the
 * object is built: one with a version field and expiry, one with version only, and one with expiry
 * only. Each hmset overload flattens the map into alternating field and value strings and puts its
 * own header arguments in front. It then passes the single key and these arguments to
 * redisScriptService.eval. Success is judged from the script's reply alone. The script fields are
 * set once in the constructor and only read afterwards, and every hmset overload needs
 * redisScriptService to be non-null.
 */
package com.github.brivenix.memory.cache;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.ClassPathResource;
import org.springframework.scripting.support.ResourceScriptSource;

@Slf4j
public class RedisServiceImpl {

    /**
     * eval receives the key twice: as its first argument and as the only entry of the KEYS list.
     */
    protected RedisScriptService redisScriptService;

    protected String scriptLuaHMSETWithExpire;

    protected String scriptLuaHMSETWithVersionAndExpire;

    protected String scriptLuaHMSETWithVersion;

    /**
     * Loads all three scripts eagerly. If any resource is missing or unreadable, its prepare
     * method throws IllegalArgumentException, so construction fails and no half-loaded instance
     * exists.
     */
    public RedisServiceImpl() {
        this.prepareScriptLuaHMSETWithVersionAndExpire();
        this.prepareScriptLuaHMSETWithVersion();
        this.prepareScriptLuaHMSETWithExpire();
    }

    private void prepareScriptLuaHMSETWithExpire() {
        try {
            String luaScriptName = "lua/hmset_with_expire.lua";
            // getScriptAsString reads the whole resource text. Any exception, including an I/O
            // failure, is logged and rethrown as IllegalArgumentException without the original
            // cause attached.
            this.scriptLuaHMSETWithExpire = new ResourceScriptSource(new ClassPathResource(luaScriptName)).getScriptAsString();
        } catch (Exception e) {
            log.error("prepareScriptLuaHMSETWithExpireget lua script error. script name: {},  error message: {}", "lua/hmset_with_expire.lua", e.getMessage());
            throw new IllegalArgumentException("get lua script error. script name: lua/hmset_with_expire.lua");
        }
    }

    private void prepareScriptLuaHMSETWithVersionAndExpire() {
        try {
            String luaScriptName = "lua/hmset_with_version_and_expire.lua";
            this.scriptLuaHMSETWithVersionAndExpire = new ResourceScriptSource(new ClassPathResource(luaScriptName)).getScriptAsString();
        } catch (Exception e) {
            log.error("prepareScriptLuaHMSETWithVersionAndExpireget lua script error. script name: {},  error message: {}", "lua/hmset_with_version_and_expire.lua", e.getMessage());
            throw new IllegalArgumentException("get lua script error. script name: lua/hmset_with_version_and_expire.lua");
        }
    }

    private void prepareScriptLuaHMSETWithVersion() {
        try {
            String luaScriptName = "lua/hmset_with_version.lua";
            this.scriptLuaHMSETWithVersion = new ResourceScriptSource(new ClassPathResource(luaScriptName)).getScriptAsString();
        } catch (Exception e) {
            log.error("prepareScriptLuaHMSETWithVersionget lua script error. script name: {},  error message: {}", "lua/hmset_with_version.lua", e.getMessage());
            throw new IllegalArgumentException("get lua script error. script name: lua/hmset_with_version.lua");
        }
    }

    /**
     * 设置哈希缓存，df基于version验证数据一致性
     *
     * @param key          缓存key
     * @param paramMap     需要缓存的键值
     * @param versionField 版本属性字段名
     * @param versionValue 版本属性字段值
     * @param ttlSeconds   过期时间，固定，秒级
     * @return 是否设置成功
     */
    public Boolean hmset(String key, Map<String, String> paramMap, String versionField, Long versionValue, Integer ttlSeconds) {
        // 参数
        List<String> paramList = paramMap.entrySet().stream().flatMap((entry) -> Stream.of(entry.getKey(), entry.getValue())).collect(Collectors.toList());
        // The hash key is the script's only KEYS entry, and everything else goes into ARGV.
        List<String> keys = ImmutableList.of(key);
        List<String> args = Lists.newArrayList();
        // The argument order is fixed and must match the script: versionField, versionValue,
        // ttlSeconds, then the pairs. For example, paramMap {a=1} with "ver", 3L and 60 gives
        // [ver, 3, 60, a, 1]. A null versionValue throws NullPointerException here, while a null
        // ttlSeconds is sent as the text null.
        args.add(versionField);
        args.add(versionValue.toString());
        args.add(String.valueOf(ttlSeconds));
        args.addAll(paramList);

        // 执行脚本
        Object result = redisScriptService.eval(key, scriptLuaHMSETWithVersionAndExpire, keys, args);
        // String.valueOf turns a null reply into "null", so only a reply reading ok in any letter
        // case yields true. Any other reply yields false rather than an exception.
        return "ok".equalsIgnoreCase(String.valueOf(result));
    }

    /**
     * 设置哈希缓存，df基于version验证数据一致性
     *
     * @param key          缓存key
     * @param paramMap     需要缓存的键值
     * @param versionField 版本属性字段名
     * @param versionValue 版本属性字段值
     * @return 是否设置成功
     */
    public Boolean hmset(String key, Map<String, String> paramMap, String versionField, Long versionValue) {
        // 参数
        List<String> paramList = paramMap.entrySet().stream().flatMap((entry) -> Stream.of(entry.getKey(), entry.getValue())).collect(Collectors.toList());
        List<String> keys = ImmutableList.of(key);
        List<String> args = Lists.newArrayList();
        // Same layout without the TTL: versionField, versionValue, then the field/value pairs. An
        // empty paramMap leaves just the two header arguments.
        args.add(versionField);
        args.add(versionValue.toString());
        args.addAll(paramList);

        // 执行脚本
        Object result = redisScriptService.eval(key, scriptLuaHMSETWithVersion, keys, args);
        return "ok".equalsIgnoreCase(String.valueOf(result));
    }

    /**
     * 设置哈希缓存
     *
     * @param key        缓存key
     * @param paramMap   需要缓存的键值
     * @param ttlSeconds 过期时间，固定，秒级
     * @return 是否设置成功
     */
    public Boolean hmset(String key, Map<String, String> paramMap, Integer ttlSeconds) {
        // 参数
        List<String> paramList = paramMap.entrySet().stream().flatMap((entry) -> Stream.of(entry.getKey(), entry.getValue())).collect(Collectors.toList());
        List<String> keys = ImmutableList.of(key);
        List<String> args = Lists.newArrayList();
        // Only the TTL comes before the pairs here. For example, ttlSeconds 30 with {a=1, b=2}
        // gives [30, a, 1, b, 2], with pair order following the map's iteration order.
        args.add(String.valueOf(ttlSeconds));
        args.addAll(paramList);

        // 执行脚本
        Object result = redisScriptService.eval(key, scriptLuaHMSETWithExpire, keys, args);
        return "ok".equalsIgnoreCase(String.valueOf(result));
    }
}
