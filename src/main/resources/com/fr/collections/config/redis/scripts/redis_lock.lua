-- Scripts of the Redis locks and their conditions. A lock is a hash: one field per holder
-- ("node:thread") with its hold count. A taking script answers nil when the lock is taken, else the
-- milliseconds the lock still lives. A line "--@ id" starts the script of that id.
--@ redisLockDoTryAcquire
-- KEYS[1] lock; ARGV[1] lease (ms), ARGV[2] holder.
if redis.call('exists', KEYS[1]) == 0 or redis.call('hexists', KEYS[1], ARGV[2]) == 1 then
    redis.call('hincrby', KEYS[1], ARGV[2], 1)
    redis.call('pexpire', KEYS[1], ARGV[1])
    return nil
end
return redis.call('pttl', KEYS[1])
--@ redisLockDoTryLock
-- KEYS[1] lock; ARGV[1] lease (ms), ARGV[2] holder.
if redis.call('exists', KEYS[1]) == 0 or redis.call('hexists', KEYS[1], ARGV[2]) == 1 then
    redis.call('hincrby', KEYS[1], ARGV[2], 1)
    redis.call('pexpire', KEYS[1], ARGV[1])
    return nil
end
return redis.call('pttl', KEYS[1])
--@ redisLockDoUnlock
-- KEYS[1] lock; ARGV[1] unlock message, ARGV[2] lease, ARGV[3] holder, ARGV[4] channel.
-- nil when not held, 0 when still held (reentrant), 1 when released (and the message published).
if redis.call('hexists', KEYS[1], ARGV[3]) == 0 then
    return nil
end
if redis.call('hincrby', KEYS[1], ARGV[3], -1) > 0 then
    redis.call('pexpire', KEYS[1], ARGV[2])
    return 0
end
redis.call('del', KEYS[1])
redis.call('publish', ARGV[4], ARGV[1])
return 1
--@ redisLockRenewExpirationAsync
-- KEYS[1] lock; ARGV[1] lease, ARGV[2] holder. 1 when renewed, 0 when the holder lost the lock.
if redis.call('hexists', KEYS[1], ARGV[2]) == 1 then
    redis.call('pexpire', KEYS[1], ARGV[1])
    return 1
end
return 0
--@ redisLockDoForceUnlock
-- KEYS[1] lock; ARGV[1] channel, ARGV[2] unlock message. 1 when there was a lock to remove.
if redis.call('del', KEYS[1]) == 1 then
    redis.call('publish', ARGV[1], ARGV[2])
    return 1
end
return 0
--@ redisWriteLockDoTryLock
-- KEYS[1] read-write lock; ARGV[1] lease, ARGV[2] writer. Its field "mode" reads "read" or "write".
local mode = redis.call('hget', KEYS[1], 'mode')
if not mode then
    redis.call('hset', KEYS[1], 'mode', 'write')
    redis.call('hset', KEYS[1], ARGV[2], 1)
    redis.call('pexpire', KEYS[1], ARGV[1])
    return nil
end
if mode == 'write' and redis.call('hexists', KEYS[1], ARGV[2]) == 1 then
    redis.call('hincrby', KEYS[1], ARGV[2], 1)
    redis.call('pexpire', KEYS[1], ARGV[1])
    return nil
end
return redis.call('pttl', KEYS[1])
--@ redisWriteLockDoUnlock
-- KEYS[1] read-write lock; ARGV[1] unlock message, ARGV[2] lease, ARGV[3] writer, ARGV[4] channel.
-- A writer that also reads leaves the lock in read mode.
if redis.call('hget', KEYS[1], 'mode') ~= 'write' or redis.call('hexists', KEYS[1], ARGV[3]) == 0 then
    return nil
end
if redis.call('hincrby', KEYS[1], ARGV[3], -1) > 0 then
    redis.call('pexpire', KEYS[1], ARGV[2])
    return 0
end
redis.call('hdel', KEYS[1], ARGV[3])
if redis.call('hlen', KEYS[1]) == 1 then
    redis.call('del', KEYS[1])
else
    redis.call('hset', KEYS[1], 'mode', 'read')
end
redis.call('publish', ARGV[4], ARGV[1])
return 1
--@ redisWriteLockDoForceUnlock
-- KEYS[1] read-write lock; ARGV[1] unlock message, ARGV[2] channel. 1 when a write lock was removed.
if redis.call('hget', KEYS[1], 'mode') == 'write' then
    redis.call('del', KEYS[1])
    redis.call('publish', ARGV[2], ARGV[1])
    return 1
end
return 0
--@ redisReadLockDoTryLock
-- KEYS[1] read-write lock; ARGV[1] lease, ARGV[2] reader, ARGV[3] the same thread as writer.
-- Readers share the lock; a writer may also read.
local mode = redis.call('hget', KEYS[1], 'mode')
if not mode or mode == 'read' or redis.call('hexists', KEYS[1], ARGV[3]) == 1 then
    if not mode then
        redis.call('hset', KEYS[1], 'mode', 'read')
    end
    redis.call('hincrby', KEYS[1], ARGV[2], 1)
    redis.call('pexpire', KEYS[1], ARGV[1])
    return nil
end
return redis.call('pttl', KEYS[1])
--@ redisReadLockDoUnlock
-- KEYS[1] read-write lock; ARGV[1] unlock message, ARGV[2] lease, ARGV[3] reader, ARGV[4] channel.
if redis.call('hexists', KEYS[1], ARGV[3]) == 0 then
    return nil
end
if redis.call('hincrby', KEYS[1], ARGV[3], -1) > 0 then
    redis.call('pexpire', KEYS[1], ARGV[2])
    return 0
end
redis.call('hdel', KEYS[1], ARGV[3])
if redis.call('hlen', KEYS[1]) == 1 then
    redis.call('del', KEYS[1])
    redis.call('publish', ARGV[4], ARGV[1])
end
return 1
--@ redisRecursiveLockDoTryLock
-- KEYS[1] the path's hash: a field "holder:mode" per hold (modes S, X and the intentions IS, IX).
-- ARGV[1] lease, ARGV[2] holder, ARGV[3] mode on the path, ARGV[4] intention on the parents,
-- ARGV[5..] the parents' hashes. A holder never waits for its own holds.
local conflicts = {IS = {X = true}, IX = {S = true, X = true}, S = {IX = true, X = true},
                   X = {IS = true, IX = true, S = true, X = true}}
local function blocked(key, wanted)
    local fields = redis.call('hgetall', key)
    for i = 1, #fields, 2 do
        local holder, held = string.match(fields[i], '^(.*):(%u+)$')
        if holder ~= ARGV[2] and conflicts[held] and conflicts[held][wanted] then
            local ttl = redis.call('pttl', key)
            if ttl < 0 then
                return tonumber(ARGV[1])
            end
            return ttl
        end
    end
    return nil
end
local function hold(key, mode)
    redis.call('hincrby', key, ARGV[2] .. ':' .. mode, 1)
    if redis.call('pttl', key) < tonumber(ARGV[1]) then
        redis.call('pexpire', key, ARGV[1])
    end
end
local ttl = blocked(KEYS[1], ARGV[3])
if ttl then
    return ttl
end
for i = 5, #ARGV do
    ttl = blocked(ARGV[i], ARGV[4])
    if ttl then
        return ttl
    end
end
hold(KEYS[1], ARGV[3])
for i = 5, #ARGV do
    hold(ARGV[i], ARGV[4])
end
return nil
--@ redisRecursiveLockDoUnlock
-- KEYS[1] the path's hash; ARGV[1] unlock message, ARGV[2] lease, ARGV[3] holder, ARGV[4] mode,
-- ARGV[5] intention, ARGV[6] channel, ARGV[7..] pairs of a parent's hash and its unlock message.
-- nil when not held, 0 when still held, 1 when released. Each parent freed by it is announced.
local field = ARGV[3] .. ':' .. ARGV[4]
if redis.call('hexists', KEYS[1], field) == 0 then
    return nil
end
local left = redis.call('hincrby', KEYS[1], field, -1)
local intention = ARGV[3] .. ':' .. ARGV[5]
for i = 7, #ARGV, 2 do
    if redis.call('hincrby', ARGV[i], intention, -1) <= 0 then
        redis.call('hdel', ARGV[i], intention)
        redis.call('publish', ARGV[6], ARGV[i + 1])
    end
end
if left > 0 then
    return 0
end
redis.call('hdel', KEYS[1], field)
redis.call('publish', ARGV[6], ARGV[1])
return 1
--@ redisRecursiveLockRenewExpiration
-- KEYS[1] the path's hash; ARGV[1] lease, ARGV[2] "holder:mode", ARGV[3..] the parents' hashes.
if redis.call('hexists', KEYS[1], ARGV[2]) == 0 then
    return 0
end
redis.call('pexpire', KEYS[1], ARGV[1])
for i = 3, #ARGV do
    if redis.call('pttl', ARGV[i]) < tonumber(ARGV[1]) then
        redis.call('pexpire', ARGV[i], ARGV[1])
    end
end
return 1
--@ redisRecursiveReadWriteLockPromote
-- KEYS[1] the path's hash; ARGV[1] lease, ARGV[2] holder, ARGV[3..] the parents' hashes.
-- 0 when the holder writes already, 1 when it now writes, nil when others keep it from writing.
local conflicts = {IS = {X = true}, IX = {S = true, X = true}, S = {IX = true, X = true},
                   X = {IS = true, IX = true, S = true, X = true}}
local function blocked(key, wanted)
    local fields = redis.call('hgetall', key)
    for i = 1, #fields, 2 do
        local holder, held = string.match(fields[i], '^(.*):(%u+)$')
        if holder ~= ARGV[2] and conflicts[held] and conflicts[held][wanted] then
            return true
        end
    end
    return false
end
if redis.call('hexists', KEYS[1], ARGV[2] .. ':X') == 1 then
    return 0
end
if blocked(KEYS[1], 'X') then
    return nil
end
for i = 3, #ARGV do
    if blocked(ARGV[i], 'IX') then
        return nil
    end
end
redis.call('hincrby', KEYS[1], ARGV[2] .. ':X', 1)
redis.call('pexpire', KEYS[1], ARGV[1])
for i = 3, #ARGV do
    redis.call('hincrby', ARGV[i], ARGV[2] .. ':IX', 1)
    redis.call('pexpire', ARGV[i], ARGV[1])
end
return 1
--@ redisLockConditionDoSignal
-- KEYS[1] the condition's list of waiter ids; ARGV[1] channel, ARGV[2] message prefix.
-- Wakes the first waiter: 1, or 0 when none waits.
local id = redis.call('lpop', KEYS[1])
if id then
    redis.call('publish', ARGV[1], ARGV[2] .. id)
    return 1
end
return 0
--@ redisLockConditionDoSignalAll
-- KEYS[1] the condition's list of waiter ids; ARGV[1] channel, ARGV[2] message. Wakes every waiter.
local count = redis.call('llen', KEYS[1])
redis.call('del', KEYS[1])
if count > 0 then
    redis.call('publish', ARGV[1], ARGV[2])
end
return count
--@ redisLockConditionIndexOf
-- KEYS[1] the condition's list of waiter ids; ARGV[1] id. Its index, -1 when not waiting.
local ids = redis.call('lrange', KEYS[1], 0, -1)
for i = 1, #ids do
    if ids[i] == ARGV[1] then
        return i - 1
    end
end
return -1
