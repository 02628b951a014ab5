/*
 * Checks how the consistent hash builds keys from ids and picks buckets. One bucket always gives
 * 0, the choice for a key is repeatable, and 100 ids spread over all three buckets.
 */
package com.github.brivenix.memory.cache;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class ConsistentHashAlgorithmImplTests {

    private final ConsistentHashAlgorithm consistentHashAlgorithm = new ConsistentHashAlgorithmImpl();

    @Test
    void nodeChoice() {
        String key = consistentHashAlgorithm.getKey(42L);
        assertThat(key).isEqualTo("o:c:42");
        // With a single bucket the only valid index is 0.
        assertThat(consistentHashAlgorithm.get(key, 1)).isZero();
        assertThat(consistentHashAlgorithm.get(key, 3)).isEqualTo(consistentHashAlgorithm.get(key, 3));
        Set<Integer> buckets = IntStream.range(0, 100)
                .mapToObj(id -> consistentHashAlgorithm.get(consistentHashAlgorithm.getKey((long) id), 3))
                .collect(Collectors.toSet());
        // The set holds exactly 0, 1 and 2, which also proves that no index falls outside that
        // range.
        assertThat(buckets).containsExactlyInAnyOrder(0, 1, 2);
    }
}
