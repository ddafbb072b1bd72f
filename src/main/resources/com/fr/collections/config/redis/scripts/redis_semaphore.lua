-- Scripts of the Redis semaphores. The permits are a number under the semaphore's key; a release
-- publishes the number of permits released on the semaphore's channel. A line "--@ id" starts the
-- script of that id.
--@ redisSemaphoreDoTryAcquire
-- KEYS[1] permits; ARGV[1] permits wanted. 1 when taken, else 0.
local value = redis.call('get', KEYS[1])
if value and tonumber(value) >= tonumber(ARGV[1]) then
    redis.call('decrby', KEYS[1], ARGV[1])
    return 1
end
return 0
--@ redisSemaphoreDoRelease
-- KEYS[1] permits; ARGV[1] permits released, ARGV[2] channel.
redis.call('incrby', KEYS[1], ARGV[1])
redis.call('publish', ARGV[2], ARGV[1])
return 1
--@ redisSemaphoreDrainPermits
-- KEYS[1] permits. Takes every permit and answers how many.
local value = tonumber(redis.call('get', KEYS[1]) or '0')
redis.call('set', KEYS[1], 0)
return value
--@ redisSemaphoreTrySetPermits
-- KEYS[1] permits; ARGV[1] permits, ARGV[2] channel. Sets them when unset: 1, else 0.
local value = redis.call('get', KEYS[1])
if not value or tonumber(value) == 0 then
    redis.call('set', KEYS[1], ARGV[1])
    redis.call('publish', ARGV[2], ARGV[1])
    return 1
end
return 0
--@ redisSemaphoreReducePermits
-- KEYS[1] permits; ARGV[1] permits taken away.
redis.call('decrby', KEYS[1], ARGV[1])
return 1
--@ redisExpirableSemaphoreDoTryAcquireWithTimeout
-- KEYS[1] free permits; ARGV[1] permits, ARGV[2] expiry of the lease (ms since epoch), ARGV[3] id,
-- ARGV[4] now, ARGV[5] the expiry of a lease that never ends, ARGV[6] sorted set of the leases by
-- expiry, ARGV[7] channel. Leases past their expiry give their permits back first. The id when
-- taken; else ":" and the next lease expiry, or nil when no lease ends.
local expired = redis.call('zrangebyscore', ARGV[6], 0, ARGV[4])
if #expired > 0 then
    redis.call('zremrangebyscore', ARGV[6], 0, ARGV[4])
    redis.call('incrby', KEYS[1], #expired)
    redis.call('publish', ARGV[7], #expired)
end
local value = redis.call('get', KEYS[1])
if value and tonumber(value) >= tonumber(ARGV[1]) then
    redis.call('decrby', KEYS[1], ARGV[1])
    redis.call('zadd', ARGV[6], ARGV[2], ARGV[3])
    return ARGV[3]
end
local next = redis.call('zrange', ARGV[6], 0, 0, 'WITHSCORES')
if next[2] and tonumber(next[2]) ~= tonumber(ARGV[5]) then
    return ':' .. string.format('%d', tonumber(next[2]))
end
return nil
--@ redisExpirableSemaphoreDoTryRelease
-- KEYS[1] free permits; ARGV[1] id, ARGV[2] permits, ARGV[3] channel, ARGV[4] leases.
-- 1 when the lease was held, else 0.
if redis.call('zrem', ARGV[4], ARGV[1]) == 0 then
    return 0
end
redis.call('incrby', KEYS[1], ARGV[2])
redis.call('publish', ARGV[3], ARGV[2])
return 1
--@ redisExpirableSemaphoreAvailablePermits
-- KEYS[1] free permits; ARGV[1] now, ARGV[2] leases, ARGV[3] channel.
local expired = redis.call('zrangebyscore', ARGV[2], 0, ARGV[1])
if #expired > 0 then
    redis.call('zremrangebyscore', ARGV[2], 0, ARGV[1])
    redis.call('incrby', KEYS[1], #expired)
    redis.call('publish', ARGV[3], #expired)
end
return tonumber(redis.call('get', KEYS[1]) or '0')
--@ redisExpirableSemaphoreTrySetPermits
-- KEYS[1] free permits; ARGV[1] permits, ARGV[2] channel. Sets them when unset: 1, else 0.
local value = redis.call('get', KEYS[1])
if not value or tonumber(value) == 0 then
    redis.call('set', KEYS[1], ARGV[1])
    redis.call('publish', ARGV[2], ARGV[1])
    return 1
end
return 0
--@ redisExpirableSemaphoreAddPermits
-- KEYS[1] free permits; ARGV[1] permits added, ARGV[2] channel.
redis.call('incrby', KEYS[1], ARGV[1])
redis.call('publish', ARGV[2], ARGV[1])
return 1
--@ redisExpirableSemaphoreUpdateLeaseTime
-- KEYS[1] free permits; ARGV[1] id, ARGV[2] new expiry, ARGV[3] now, ARGV[4] leases, ARGV[5] channel.
-- 1 when the lease is still held and got the new expiry, else 0.
local expired = redis.call('zrangebyscore', ARGV[4], 0, ARGV[3])
if #expired > 0 then
    redis.call('zremrangebyscore', ARGV[4], 0, ARGV[3])
    redis.call('incrby', KEYS[1], #expired)
    redis.call('publish', ARGV[5], #expired)
end
if redis.call('zscore', ARGV[4], ARGV[1]) then
    redis.call('zadd', ARGV[4], ARGV[2], ARGV[1])
    return 1
end
return 0
