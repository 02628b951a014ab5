-- KEYS[1]: hash key; ARGV[1]: version field; ARGV[2]: version value; ARGV[3]: ttl seconds;
-- ARGV[4..]: field, value pairs
-- writes only when the stored version is missing or lower than the given one
local key = KEYS[1]
local stored = redis.call('HGET', key, ARGV[1])
if stored and tonumber(stored) >= tonumber(ARGV[2]) then
    return 'STALE'
end
for i = 4, #ARGV, 2 do
    redis.call('HSET', key, ARGV[i], ARGV[i + 1])
end
redis.call('HSET', key, ARGV[1], ARGV[2])
redis.call('EXPIRE', key, ARGV[3])
return 'OK'
