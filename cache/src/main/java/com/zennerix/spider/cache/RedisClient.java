/*
 * Wraps a single injected StringRedisTemplate so callers work with Redis hashes, sets, lists and
 * prefix-matched keys using plain strings. Most methods forward to one template operation and
 * return its reply unchanged. hgetAnddel groups two hash commands in a transaction, and the sadd
 * overloads chain several set commands with an expiry. Every method shares the same template, so a
 * key written by one method is visible to the others at once.
 */
package com.zennerix.spider.cache;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.SessionCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 
 * Description: redis操作
 *
 * Project:spider  
 * 
 */
@Component
public class RedisClient {

    /**
     * Field injection; the StringRedisTemplate uses string serializers for keys and values, which
     * is why the casts to String below hold.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;

    public String hGet(String key, String field) {
        // Returns null when the key or the field does not exist.
        return (String) redisTemplate.opsForHash().get(key, field);
    }

    public void hSet(String key, String field, String value) {
        redisTemplate.opsForHash().put(key, field, value);
    }

    public void hdel(String key, String field) {
        redisTemplate.opsForHash().delete(key, field);
    }

    public String hgetAnddel(String key, String field) {
        // The SessionCallback keeps MULTI, both commands and EXEC on one connection; without it
        // each call could use a different connection and the transaction would not apply.
        List<Object> results = redisTemplate.execute(new SessionCallback<List<Object>>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public List<Object> execute(RedisOperations operations) {
                operations.multi();
                // Inside MULTI these calls only queue commands and return null; the real replies
                // come back from exec, in queue order.
                operations.opsForHash().get(key, field);
                operations.opsForHash().delete(key, field);
                return operations.exec();
            }
        });
        // Index 0 is the reply to the queued get, so a missing field yields null; a second call
        // after a successful one also returns null, because the delete ran in the same
        // transaction.
        return (String) results.get(0);
    }

    public Long hincrByOne(String key, String field) {
        // HINCRBY treats a missing field as 0, so the first call on a new field returns 1.
        return redisTemplate.opsForHash().increment(key, field, 1);
    }

    public Long sadd(String key, String... members) {
        return redisTemplate.opsForSet().add(key, members);
    }

    /**
     * 添加到key并设置过期时间，otherKey不为空时同时添加到otherKey
     */
    public Long sadd(String key, String otherKey, int expireSeconds, String... members) {
        Long result = sadd(key, members);
        // The expiry is set only on key and is reset on every call, so the set lives expireSeconds
        // after its latest addition; otherKey gets no expiry.
        redisTemplate.expire(key, expireSeconds, TimeUnit.SECONDS);
        if (otherKey != null) {
            sadd(otherKey, members);
        }
        // Counts only the members newly added to key, not those added to otherKey.
        return result;
    }

    /**
     * member添加到key并设置过期时间，otherKey不为空时同时添加otherMember（为空时为member）
     */
    public Long sadd(String key, String otherKey, String member, String otherMember, int expireSeconds) {
        // Passing null as otherKey stops the other overload from adding member to otherKey, so
        // otherMember can be added there instead.
        Long result = sadd(key, null, expireSeconds, member);
        if (otherKey != null) {
            sadd(otherKey, otherMember == null ? member : otherMember);
        }
        return result;
    }

    public boolean sismember(String key, String member) {
        // Maps a null reply to false.
        return Boolean.TRUE.equals(redisTemplate.opsForSet().isMember(key, member));
    }

    public Set<String> smembers(String key) {
        return redisTemplate.opsForSet().members(key);
    }

    public Long srem(String key, String... members) {
        return redisTemplate.opsForSet().remove(key, members);
    }

    public Set<String> sunion(String... keys) {
        // Keys that do not exist count as empty sets.
        return redisTemplate.opsForSet().union(Arrays.asList(keys));
    }

    public Long scard(String key) {
        return redisTemplate.opsForSet().size(key);
    }

    /**
     * 以keyPrefix开头的key的个数
     */
    public Long dimCount(String keyPrefix) {
        // The prefix becomes a KEYS glob, so glob characters inside it keep their pattern meaning;
        // for example, "TEST:D" matches both TEST:DAY and TEST:DAY2.
        return (long) redisTemplate.keys(keyPrefix + "*").size();
    }

    /**
     * 删除以keyPrefix开头的key，返回删除个数
     */
    public Long dimDel(String keyPrefix) {
        // Returns the number of keys the delete removed.
        return redisTemplate.delete(redisTemplate.keys(keyPrefix + "*"));
    }

    public void del(String key) {
        redisTemplate.delete(key);
    }

    public Long lpush(String key, String value) {
        return redisTemplate.opsForList().leftPush(key, value);
    }

    public Long rpush(String key, String value) {
        return redisTemplate.opsForList().rightPush(key, value);
    }

    public String lpop(String key) {
        // Returns null once the list is empty or the key is missing.
        return redisTemplate.opsForList().leftPop(key);
    }
}
