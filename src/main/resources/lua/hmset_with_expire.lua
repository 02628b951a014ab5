-- KEYS[1]: hash key; ARGV[1]: ttl seconds; ARGV[2..]: field, value pairs
local key = KEYS[1]
for i = 2, #ARGV, 2 do
    redis.call('HSET', key, ARGV[i], ARGV[i + 1])
end
redis.call('EXPIRE', key, ARGV[1])
return 'OK'
