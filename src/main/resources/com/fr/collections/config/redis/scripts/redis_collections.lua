-- Scripts of the Redis maps, lists, rate limiters and atomic numbers.
-- A line "--@ id" starts the script of that id.
--@ mapContainsValueOperation
-- KEYS[1] hash; ARGV[1] value. 1 when some field holds the value, else 0.
local values = redis.call('hvals', KEYS[1])
for i = 1, #values do
    if values[i] == ARGV[1] then
        return 1
    end
end
return 0
--@ mapRemoveOperation
-- KEYS[1] hash; ARGV[1] field. The removed value, nil when absent.
local value = redis.call('hget', KEYS[1], ARGV[1])
if value then
    redis.call('hdel', KEYS[1], ARGV[1])
end
return value
--@ mapRemoveOperation2
-- KEYS[1] hash; ARGV[1] field, ARGV[2] value. Removes the field only while it holds the value: 1, else 0.
if redis.call('hget', KEYS[1], ARGV[1]) == ARGV[2] then
    redis.call('hdel', KEYS[1], ARGV[1])
    return 1
end
return 0
--@ mapReplaceOperation
-- KEYS[1] hash; ARGV[1] field, ARGV[2] new value. Replaces a present field; the old value, nil when absent.
local value = redis.call('hget', KEYS[1], ARGV[1])
if value then
    redis.call('hset', KEYS[1], ARGV[1], ARGV[2])
end
return value
--@ mapReplaceOperation2
-- KEYS[1] hash; ARGV[1] field, ARGV[2] old value, ARGV[3] new value. 1 when replaced, else 0.
if redis.call('hget', KEYS[1], ARGV[1]) == ARGV[2] then
    redis.call('hset', KEYS[1], ARGV[1], ARGV[3])
    return 1
end
return 0
--@ mapPutOperation
-- KEYS[1] hash; ARGV[1] field, ARGV[2] value. The previous value, nil when none.
local value = redis.call('hget', KEYS[1], ARGV[1])
redis.call('hset', KEYS[1], ARGV[1], ARGV[2])
return value
--@ mapPutIfAbsentOperation
-- KEYS[1] hash; ARGV[1] field, ARGV[2] value. nil when put, else the present value.
if redis.call('hsetnx', KEYS[1], ARGV[1], ARGV[2]) == 1 then
    return nil
end
return redis.call('hget', KEYS[1], ARGV[1])
--@ listContainsAll
-- KEYS[1] list; ARGV values. 1 when the list holds every value, else 0.
local present = {}
local items = redis.call('lrange', KEYS[1], 0, -1)
for i = 1, #items do
    present[items[i]] = true
end
for i = 1, #ARGV do
    if not present[ARGV[i]] then
        return 0
    end
end
return 1
--@ listAddAll
-- KEYS[1] list; ARGV[1] index, ARGV[2..] values inserted there. 1, or an error past the end.
local index = tonumber(ARGV[1])
local size = redis.call('llen', KEYS[1])
if index > size then
    return redis.error_reply('ERR index out of range ' .. ARGV[1])
end
local tail = redis.call('lrange', KEYS[1], index, -1)
if index == 0 then
    redis.call('del', KEYS[1])
else
    redis.call('ltrim', KEYS[1], 0, index - 1)
end
for i = 2, #ARGV do
    redis.call('rpush', KEYS[1], ARGV[i])
end
for i = 1, #tail do
    redis.call('rpush', KEYS[1], tail[i])
end
return 1
--@ listRemoveAll
-- KEYS[1] list; ARGV values. Removes every occurrence: 1 when something was removed, else 0.
local removed = 0
for i = 1, #ARGV do
    removed = removed + redis.call('lrem', KEYS[1], 0, ARGV[i])
end
if removed > 0 then
    return 1
end
return 0
--@ listRetainAll
-- KEYS[1] list; ARGV values. Keeps only these values: 1 when the list changed, else 0.
local keep = {}
for i = 1, #ARGV do
    keep[ARGV[i]] = true
end
local kept = {}
local items = redis.call('lrange', KEYS[1], 0, -1)
for i = 1, #items do
    if keep[items[i]] then
        kept[#kept + 1] = items[i]
    end
end
if #kept == #items then
    return 0
end
redis.call('del', KEYS[1])
for i = 1, #kept do
    redis.call('rpush', KEYS[1], kept[i])
end
return 1
--@ listSet
-- KEYS[1] list; ARGV[1] index, ARGV[2] value. The replaced value, or an error past the end.
local value = redis.call('lindex', KEYS[1], ARGV[1])
if not value then
    return redis.error_reply('ERR index out of range ' .. ARGV[1])
end
redis.call('lset', KEYS[1], ARGV[1], ARGV[2])
return value
--@ listRemove
-- KEYS[1] list; ARGV[1] index. The removed value, nil past the end.
local value = redis.call('lindex', KEYS[1], ARGV[1])
if not value then
    return nil
end
local marker = '__fine_list_removed_element__'
redis.call('lset', KEYS[1], ARGV[1], marker)
redis.call('lrem', KEYS[1], 1, marker)
return value
--@ listIndexOf
-- KEYS[1] list; ARGV[1] value. The first index of the value, -1 when absent.
local items = redis.call('lrange', KEYS[1], 0, -1)
for i = 1, #items do
    if items[i] == ARGV[1] then
        return i - 1
    end
end
return -1
--@ listLastIndexOf
-- KEYS[1] list; ARGV[1] value. The last index of the value, -1 when absent.
local items = redis.call('lrange', KEYS[1], 0, -1)
for i = #items, 1, -1 do
    if items[i] == ARGV[1] then
        return i - 1
    end
end
return -1
--@ listSubListClear
-- KEYS[1] list; ARGV[1] from, ARGV[2] to. Removes the elements from..to-1.
local from = tonumber(ARGV[1])
local tail = redis.call('lrange', KEYS[1], tonumber(ARGV[2]), -1)
if from == 0 then
    redis.call('del', KEYS[1])
else
    redis.call('ltrim', KEYS[1], 0, from - 1)
end
for i = 1, #tail do
    redis.call('rpush', KEYS[1], tail[i])
end
return 1
--@ rateLimiterSetRate
-- KEYS[1] hash of the limiter; ARGV[1] now (micros), ARGV[2] stable interval (micros),
-- ARGV[3] max stored permits, ARGV[4] permits per second. Stored permits are rescaled to the new maximum.
local now = tonumber(ARGV[1])
local stored = tonumber(redis.call('hget', KEYS[1], 'storedPermits') or '0')
local oldMax = tonumber(redis.call('hget', KEYS[1], 'maxPermits') or '0')
local oldInterval = tonumber(redis.call('hget', KEYS[1], 'stableIntervalMicros') or '0')
local nextFree = tonumber(redis.call('hget', KEYS[1], 'nextFreeTicketMicros') or ARGV[1])
if now > nextFree then
    if oldInterval > 0 then
        stored = math.min(oldMax, stored + (now - nextFree) / oldInterval)
    end
    nextFree = now
end
local maxPermits = tonumber(ARGV[3])
if oldMax == 0 then
    stored = 0
else
    stored = stored * maxPermits / oldMax
end
redis.call('hmset', KEYS[1], 'storedPermits', tostring(stored), 'maxPermits', ARGV[3],
        'stableIntervalMicros', ARGV[2], 'nextFreeTicketMicros', string.format('%d', nextFree), 'permitsPerSecond', ARGV[4])
return 1
--@ rateLimiterReserve
-- KEYS[1] hash of the limiter; ARGV[1] now (micros), ARGV[2] permits. Reserves the permits and
-- answers the moment (micros) they are available.
local now = tonumber(ARGV[1])
local interval = tonumber(redis.call('hget', KEYS[1], 'stableIntervalMicros') or '0')
if interval <= 0 then
    return redis.error_reply('ERR no rate set for ' .. KEYS[1])
end
local maxPermits = tonumber(redis.call('hget', KEYS[1], 'maxPermits') or '0')
local stored = tonumber(redis.call('hget', KEYS[1], 'storedPermits') or '0')
local nextFree = tonumber(redis.call('hget', KEYS[1], 'nextFreeTicketMicros') or ARGV[1])
if now > nextFree then
    stored = math.min(maxPermits, stored + (now - nextFree) / interval)
    nextFree = now
end
local moment = nextFree
local spend = math.min(tonumber(ARGV[2]), stored)
nextFree = nextFree + (tonumber(ARGV[2]) - spend) * interval
redis.call('hmset', KEYS[1], 'storedPermits', tostring(stored - spend), 'nextFreeTicketMicros', string.format('%d', nextFree))
return string.format('%d', moment)
--@ rateLimiterTryReserve
-- KEYS[1] hash of the limiter; ARGV[1] now (micros), ARGV[2] permits, ARGV[3] timeout (micros).
-- -1 when the permits are not available within the timeout, else as rateLimiterReserve.
local now = tonumber(ARGV[1])
local interval = tonumber(redis.call('hget', KEYS[1], 'stableIntervalMicros') or '0')
if interval <= 0 then
    return redis.error_reply('ERR no rate set for ' .. KEYS[1])
end
local nextFree = tonumber(redis.call('hget', KEYS[1], 'nextFreeTicketMicros') or ARGV[1])
if nextFree - tonumber(ARGV[3]) > now then
    return -1
end
local maxPermits = tonumber(redis.call('hget', KEYS[1], 'maxPermits') or '0')
local stored = tonumber(redis.call('hget', KEYS[1], 'storedPermits') or '0')
if now > nextFree then
    stored = math.min(maxPermits, stored + (now - nextFree) / interval)
    nextFree = now
end
local moment = nextFree
local spend = math.min(tonumber(ARGV[2]), stored)
nextFree = nextFree + (tonumber(ARGV[2]) - spend) * interval
redis.call('hmset', KEYS[1], 'storedPermits', tostring(stored - spend), 'nextFreeTicketMicros', string.format('%d', nextFree))
return string.format('%d', moment)
--@ atomicCompareAndSet
-- KEYS[1] number; ARGV[1] expected, ARGV[2] new value. 1 when set, else 0. Unset reads 0.
if tonumber(redis.call('get', KEYS[1]) or '0') == tonumber(ARGV[1]) then
    redis.call('set', KEYS[1], ARGV[2])
    return 1
end
return 0
--@ cacheMapPut
-- KEYS[1] hash of values, KEYS[2] hash of "expireAt,maxIdle,lastAccess"; ARGV[1] field, ARGV[2] value,
-- ARGV[3] expireAt, ARGV[4] maxIdle, ARGV[5] now (ms, 0 for none). The previous live value.
local function alive(field, now)
    local meta = redis.call('hget', KEYS[2], field)
    if not meta then
        return true
    end
    local expireAt, maxIdle, lastAccess = string.match(meta, '(%d+),(%d+),(%d+)')
    if tonumber(expireAt) > 0 and now > tonumber(expireAt) then
        return false
    end
    return not (tonumber(maxIdle) > 0 and now > tonumber(lastAccess) + tonumber(maxIdle))
end
local value = redis.call('hget', KEYS[1], ARGV[1])
if value and not alive(ARGV[1], tonumber(ARGV[5])) then
    value = false
end
redis.call('hset', KEYS[1], ARGV[1], ARGV[2])
redis.call('hset', KEYS[2], ARGV[1], ARGV[3] .. ',' .. ARGV[4] .. ',' .. ARGV[5])
return value
--@ cacheMapPutIfAbsent
-- As cacheMapPut, but a live value stays and is answered; nil when put.
local function alive(field, now)
    local meta = redis.call('hget', KEYS[2], field)
    if not meta then
        return true
    end
    local expireAt, maxIdle, lastAccess = string.match(meta, '(%d+),(%d+),(%d+)')
    if tonumber(expireAt) > 0 and now > tonumber(expireAt) then
        return false
    end
    return not (tonumber(maxIdle) > 0 and now > tonumber(lastAccess) + tonumber(maxIdle))
end
local value = redis.call('hget', KEYS[1], ARGV[1])
if value and alive(ARGV[1], tonumber(ARGV[5])) then
    return value
end
redis.call('hset', KEYS[1], ARGV[1], ARGV[2])
redis.call('hset', KEYS[2], ARGV[1], ARGV[3] .. ',' .. ARGV[4] .. ',' .. ARGV[5])
return nil
--@ cacheMapGet
-- KEYS[1] values, KEYS[2] meta; ARGV[1] field, ARGV[2] now. The live value (its access time is
-- updated); an expired entry is removed and reads nil.
local value = redis.call('hget', KEYS[1], ARGV[1])
if not value then
    return nil
end
local meta = redis.call('hget', KEYS[2], ARGV[1])
if not meta then
    return value
end
local now = tonumber(ARGV[2])
local expireAt, maxIdle, lastAccess = string.match(meta, '(%d+),(%d+),(%d+)')
if (tonumber(expireAt) > 0 and now > tonumber(expireAt)) or (tonumber(maxIdle) > 0 and now > tonumber(lastAccess) + tonumber(maxIdle)) then
    redis.call('hdel', KEYS[1], ARGV[1])
    redis.call('hdel', KEYS[2], ARGV[1])
    return nil
end
redis.call('hset', KEYS[2], ARGV[1], expireAt .. ',' .. maxIdle .. ',' .. ARGV[2])
return value
--@ cacheMapRemainTimeToLive
-- KEYS[1] values, KEYS[2] meta; ARGV[1] field, ARGV[2] now, ARGV[3] the answer for "never".
-- The milliseconds left, -1 when absent or expired.
local value = redis.call('hget', KEYS[1], ARGV[1])
if not value then
    return -1
end
local meta = redis.call('hget', KEYS[2], ARGV[1])
if not meta then
    return ARGV[3]
end
local now = tonumber(ARGV[2])
local expireAt, maxIdle, lastAccess = string.match(meta, '(%d+),(%d+),(%d+)')
local left = -2
if tonumber(expireAt) > 0 then
    left = tonumber(expireAt) - now
end
if tonumber(maxIdle) > 0 then
    local idleLeft = tonumber(lastAccess) + tonumber(maxIdle) - now
    if left == -2 or idleLeft < left then
        left = idleLeft
    end
end
if left == -2 then
    return ARGV[3]
end
if left < 0 then
    return -1
end
return left
--@ cacheMapPurge
-- KEYS[1] values, KEYS[2] meta; ARGV[1] now. Removes the expired entries and answers how many.
local now = tonumber(ARGV[1])
local metas = redis.call('hgetall', KEYS[2])
local removed = 0
for i = 1, #metas, 2 do
    local expireAt, maxIdle, lastAccess = string.match(metas[i + 1], '(%d+),(%d+),(%d+)')
    if (tonumber(expireAt) > 0 and now > tonumber(expireAt)) or (tonumber(maxIdle) > 0 and now > tonumber(lastAccess) + tonumber(maxIdle)) then
        redis.call('hdel', KEYS[1], metas[i])
        redis.call('hdel', KEYS[2], metas[i])
        removed = removed + 1
    end
end
return removed
