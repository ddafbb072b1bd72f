-- Scripts of the Redis bounded blocking queue. Its free places are a number under the capacity
-- key; each put or take publishes the number of elements moved on the queue's channel. A line
-- "--@ id" starts the script of that id.
--@ redisQueueSemaphoreTrySetCapacity
-- KEYS[1] free places; ARGV[1] capacity, ARGV[2] channel. Sets it when unset: 1, else 0.
if redis.call('setnx', KEYS[1], ARGV[1]) == 1 then
    redis.call('publish', ARGV[2], ARGV[1])
    return 1
end
return 0
--@ redisQueueSemaphoreTryAcquire
-- KEYS[1] free places; ARGV[1] queue, ARGV[2] channel, ARGV[3] count, ARGV[4..] elements.
-- Puts all the elements when there is room for all: 1, else 0.
local value = redis.call('get', KEYS[1])
if value and tonumber(value) >= tonumber(ARGV[3]) then
    redis.call('decrby', KEYS[1], ARGV[3])
    for i = 4, #ARGV do
        redis.call('rpush', ARGV[1], ARGV[i])
    end
    redis.call('publish', ARGV[2], ARGV[3])
    return 1
end
return 0
--@ redisQueueSemaphoreTryRelease
-- KEYS[1] free places; ARGV[1] queue, ARGV[2] places freed, ARGV[3] channel.
-- The head element taken, nil when the queue is empty.
local value = redis.call('lpop', ARGV[1])
if value then
    redis.call('incrby', KEYS[1], ARGV[2])
    redis.call('publish', ARGV[3], ARGV[2])
    return value
end
return nil
--@ redisBoundedBlockingQueueClear
-- KEYS[1] queue; ARGV[1] free places, ARGV[2] channel. Empties the queue and frees its places.
local count = redis.call('llen', KEYS[1])
if count > 0 then
    redis.call('del', KEYS[1])
    redis.call('incrby', ARGV[1], count)
    redis.call('publish', ARGV[2], count)
end
return count
--@ redisBoundedBlockingQueueDelete
-- KEYS[1] queue; ARGV[1] free places, ARGV[2] channel. As clear: 1 when there was anything, else 0.
local count = redis.call('llen', KEYS[1])
if count > 0 then
    redis.call('del', KEYS[1])
    redis.call('incrby', ARGV[1], count)
    redis.call('publish', ARGV[2], count)
    return 1
end
return 0
--@ redisBoundedBlockingQueueContainsAll
-- KEYS[1] queue; ARGV elements. 1 when the queue holds every element, else 0.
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
--@ redisBoundedBlockingQueueRemoveAll
-- KEYS[1] queue; ARGV[1] free places, ARGV[2] channel, ARGV[3..] elements. Removes every occurrence
-- and frees the places: 1 when something was removed, else 0.
local removed = 0
for i = 3, #ARGV do
    removed = removed + redis.call('lrem', KEYS[1], 0, ARGV[i])
end
if removed > 0 then
    redis.call('incrby', ARGV[1], removed)
    redis.call('publish', ARGV[2], removed)
    return 1
end
return 0
--@ redisBoundedBlockingQueueRetainAll
-- KEYS[1] queue; ARGV elements kept. 1 when the queue changed, else 0.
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
--@ redisBoundedBlockingQueueDrainTo
-- KEYS[1] queue; ARGV[1] free places, ARGV[2] channel. Takes every element and answers them.
local items = redis.call('lrange', KEYS[1], 0, -1)
if #items > 0 then
    redis.call('del', KEYS[1])
    redis.call('incrby', ARGV[1], #items)
    redis.call('publish', ARGV[2], #items)
end
return items
--@ redisBoundedBlockingQueueDrainToWithMax
-- KEYS[1] queue; ARGV[1] free places, ARGV[2] channel, ARGV[3] most elements to take.
local items = redis.call('lrange', KEYS[1], 0, tonumber(ARGV[3]) - 1)
if #items > 0 then
    redis.call('ltrim', KEYS[1], #items, -1)
    redis.call('incrby', ARGV[1], #items)
    redis.call('publish', ARGV[2], #items)
end
return items
