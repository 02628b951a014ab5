#!/usr/bin/env bash
# Makes the local Redis servers that the module's settings and tests name answer on 127.0.0.1:
# standalone servers on 6379 and 6380, and a three-master Redis Cluster on 7001-7003.
# Installs Debian's redis-server when missing; starts only what does not answer yet, so running
# it twice is harmless. Nothing is saved to disk; working files stay outside the repository.
set -euo pipefail

work_dir=/tmp/memory-cache-redis
cluster_ports=(7001 7002 7003)

if ! command -v redis-server >/dev/null || ! command -v redis-cli >/dev/null; then
    apt-get update
    apt-get install -y redis-server
fi

answers() {
    [ "$(redis-cli -h 127.0.0.1 -p "$1" ping 2>/dev/null)" = "PONG" ]
}

start() {
    local port=$1
    shift
    answers "$port" && return 0
    mkdir -p "$work_dir/$port"
    redis-server --daemonize yes --bind 127.0.0.1 --port "$port" --save "" --appendonly no \
        --dir "$work_dir/$port" --logfile "$work_dir/$port/redis.log" "$@"
    for _ in $(seq 50); do
        answers "$port" && return 0
        sleep 0.1
    done
    echo "redis on port $port did not start; see $work_dir/$port/redis.log" >&2
    return 1
}

start 6379
start 6380

# A cluster none of whose nodes runs is started afresh, without the node files of an earlier run.
running=0
for port in "${cluster_ports[@]}"; do
    if answers "$port"; then running=1; fi
done
if [ "$running" = 0 ]; then
    for port in "${cluster_ports[@]}"; do rm -rf "${work_dir:?}/$port"; done
fi
for port in "${cluster_ports[@]}"; do
    start "$port" --cluster-enabled yes --cluster-config-file nodes.conf --cluster-node-timeout 5000
done

if redis-cli -h 127.0.0.1 -p "${cluster_ports[0]}" cluster info | grep -q '^cluster_slots_assigned:0'; then
    redis-cli --cluster create $(printf '127.0.0.1:%s ' "${cluster_ports[@]}") \
        --cluster-replicas 0 --cluster-yes
fi
for _ in $(seq 100); do
    ok=1
    for port in "${cluster_ports[@]}"; do
        redis-cli -h 127.0.0.1 -p "$port" cluster info 2>/dev/null | grep -q '^cluster_state:ok' || ok=0
    done
    if [ "$ok" = 1 ]; then
        echo "redis servers ready: 6379, 6380, cluster ${cluster_ports[*]}"
        exit 0
    fi
    sleep 0.2
done
echo "redis cluster on ${cluster_ports[*]} did not reach cluster_state:ok" >&2
exit 1
