/*
 * Builds cache keys by prefixing an id, and maps a key to a bucket in [0, num) with Guava
 * consistent hashing over the key's SHA-512 hash.
 */
package com.github.brivenix.memory.cache;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

public class ConsistentHashAlgorithmImpl implements ConsistentHashAlgorithm {


    @Override
    public String getKey(Long id) {
        return "o:c:" + id;
    }

    @Override
    public int get(String uniqueKey, int num) {
        int bucket = 0;
        // With num of 1, 0 or less, no hash is computed and bucket 0 is returned.
        if(num > 1){
            HashCode hashString = Hashing.sha512().hashString(uniqueKey, StandardCharsets.UTF_8);
            bucket = Hashing.consistentHash(hashString,num);
        }

        return bucket;

    }

}
