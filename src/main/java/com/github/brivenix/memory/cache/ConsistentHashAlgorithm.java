package com.github.brivenix.memory.cache;

public interface ConsistentHashAlgorithm {
    /**
     * @description 获取key
     * @param id    id
     */
    String getKey(Long id);

    /**
     * @description 获取key进行hash路由,得到对应的slot
     * @param uniqueKey
     * @param num
     */
    int get(String uniqueKey, int num);
}
