/*
 * Starts the Spring Boot application; the cache client maps that the tests autowire by name come
 * from the context it builds.
 */
package com.github.brivenix.memory.cache;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class MemoryCacheApplication {

    public static void main(String[] args) {
        SpringApplication.run(MemoryCacheApplication.class, args);
    }
}
