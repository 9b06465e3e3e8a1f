/*
 * Checks RedisClient against a live Redis, booting only the Redis auto-configuration and the
 * client itself. Every test writes under the TEST: prefix, and that prefix is cleared before each
 * test so runs start from empty keys.
 */
package com.zennerix.spider.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest(classes = {RedisAutoConfiguration.class, RedisClient.class})
class RedisClientTest {

    @Autowired
    private RedisClient redisClient;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @BeforeEach
    void clean() {
        // Deletes every key starting with TEST:, including any left by a failed earlier run.
        redisClient.dimDel("TEST:");
    }

    @Test
    void hashGetAndDeleteReturnsValueOnce() {
        redisClient.hSet("TEST:HASH", "url", "{\"a\":1}");
        assertEquals("{\"a\":1}", redisClient.hgetAnddel("TEST:HASH", "url"));
        // The first call deleted the field, so the same read now finds nothing.
        assertNull(redisClient.hgetAnddel("TEST:HASH", "url"));
        assertEquals(1L, redisClient.hincrByOne("TEST:HASH", "id"));
        assertEquals(2L, redisClient.hincrByOne("TEST:HASH", "id"));
    }

    @Test
    void saddWithExpireAddsToBothKeys() {
        // otherMember is null, so hash1 goes into both TEST:DAY and TEST:TOTAL, and only TEST:DAY
        // gets the 60-second expiry.
        redisClient.sadd("TEST:DAY", "TEST:TOTAL", "hash1", null, 60);
        // otherKey is null, so hash2 and hash3 go only into TEST:DAY2.
        redisClient.sadd("TEST:DAY2", null, 60, "hash2", "hash3");
        assertTrue(redisClient.sismember("TEST:TOTAL", "hash1"));
        assertTrue(redisTemplate.getExpire("TEST:DAY") > 0);
        // TEST:DAY holds hash1 and TEST:DAY2 holds hash2 and hash3, giving three distinct members.
        assertEquals(3, redisClient.sunion("TEST:DAY", "TEST:DAY2").size());
        assertEquals(1L, redisClient.srem("TEST:DAY2", "hash2"));
        assertFalse(redisClient.sismember("TEST:DAY2", "hash2"));
        // TEST:DAY and TEST:DAY2 match the prefix, giving 2; TEST:TOTAL holds 1 member, so the sum
        // is 3.
        assertEquals(3L, redisClient.dimCount("TEST:D").longValue() + redisClient.scard("TEST:TOTAL"));
    }

    @Test
    void listKeepsPushOrder() {
        redisClient.rpush("TEST:LIST", "b");
        // lpush puts "a" in front of the earlier "b", so left pops return a and then b.
        redisClient.lpush("TEST:LIST", "a");
        assertEquals("a", redisClient.lpop("TEST:LIST"));
        assertEquals("b", redisClient.lpop("TEST:LIST"));
        assertNull(redisClient.lpop("TEST:LIST"));
    }
}
