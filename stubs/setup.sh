#!/bin/bash
# Sets up the stand-ins for the app's servers and device programs on this machine (Debian, as root):
# usage: setup.sh start|stop   (state, keys and logs go to stubs/run/)
set -euo pipefail

STUBS=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
RUN=$STUBS/run
DNS_ADDR=127.0.0.2          # the local DNS server (dnsmasq) that getprop reports as net.dns1
PW=changeit
SAN=dns:app.example,dns:static.app.example,dns:ping.app.example,dns:service.example,ip:127.0.0.1

log() { echo "setup.sh: $*"; }
die() { echo "setup.sh: $*" >&2; exit 1; }

# alive PIDFILE WORD: the recorded process runs and its command line contains WORD
alive() {
    local pid
    [[ -s $1 ]] || return 1
    pid=$(tr -dc 0-9 <"$1")
    [[ -n $pid && -r /proc/$pid/cmdline ]] || return 1
    tr '\0' ' ' <"/proc/$pid/cmdline" | grep -qF -- "$2"
}

# gone PIDFILE: the recorded process has exited (missing or a zombie)
gone() {
    local pid
    pid=$(tr -dc 0-9 <"$1")
    [[ ! -r /proc/$pid/stat ]] || [[ $(sed 's/.*) //' "/proc/$pid/stat" | cut -d' ' -f1) == Z ]]
}

install_missing() {
    local pkgs=()
    command -v java >/dev/null && command -v keytool >/dev/null || pkgs+=(openjdk-17-jdk-headless)
    [[ -x /usr/bin/ping || -x /bin/ping ]] || pkgs+=(iputils-ping)
    command -v dnsmasq >/dev/null || pkgs+=(dnsmasq-base)
    command -v ip >/dev/null || pkgs+=(iproute2)
    if ((${#pkgs[@]})); then
        log "installing ${pkgs[*]}"
        apt-get update -qq
        DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends "${pkgs[@]}" >/dev/null
    fi
}

make_keys() {
    if [[ -s $RUN/server.p12 && -s $RUN/trust.p12 && -s $RUN/server.crt ]]; then return; fi
    rm -f "$RUN/server.p12" "$RUN/trust.p12" "$RUN/server.crt"
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=app.example, O=stand-in server" -ext "SAN=$SAN" \
        -storetype PKCS12 -keystore "$RUN/server.p12" -storepass $PW -keypass $PW 2>/dev/null
    keytool -exportcert -rfc -alias server -keystore "$RUN/server.p12" -storepass $PW -file "$RUN/server.crt" 2>/dev/null
    keytool -importcert -noprompt -alias server -file "$RUN/server.crt" \
        -storetype PKCS12 -keystore "$RUN/trust.p12" -storepass $PW 2>/dev/null
    log "made $RUN/server.p12, trust.p12 and server.crt (PEM)"
}

device_standins() {
    mkdir -p /system/bin /system/etc
    # ping resolves names as the device does (/system/etc/hosts, then net.dns1), never through this
    # machine's resolv.conf: Debian's ping runs in a private mount namespace with both files bound in place
    echo "nameserver $DNS_ADDR" >/system/etc/resolv.conf
    local ping_bin
    ping_bin=$(PATH=/usr/bin:/bin command -v ping) || die "Debian's ping is missing"
    rm -f /system/bin/ping
    cat >/system/bin/ping <<EOF
#!/bin/sh
# Stand-in for the device's ping (made by stubs/setup.sh): Debian's ping, names from /system/etc/hosts and $DNS_ADDR.
exec unshare -m sh -c 'mount --bind /system/etc/hosts /etc/hosts && mount --bind /system/etc/resolv.conf /etc/resolv.conf && exec $ping_bin "\$@"' ping "\$@"
EOF
    chmod 755 /system/bin/ping
    cat >/system/bin/getprop <<EOF
#!/bin/sh
# Stand-in for Android's getprop: the DNS server is the local dnsmasq started by stubs/setup.sh.
if [ -z "\$1" ]; then echo "[net.dns1]: [$DNS_ADDR]"; elif [ "\$1" = net.dns1 ]; then echo "$DNS_ADDR"; else echo "\${2:-}"; fi
EOF
    chmod 755 /system/bin/getprop
    cp "$STUBS/hosts" /system/etc/hosts
}

# A path to a test host, 10.203.1.2, through a router namespace whose far link has an MTU of 1450:
# the router answers oversized DF packets with "frag needed", and the route's locked MTU keeps this
# machine from caching the smaller path MTU, so each probe of the Mtu job reaches the router.
MTU_HOST=10.203.1.2
mtu_path() {
    ip netns exec mtuhost true 2>/dev/null && return
    ip netns add mturouter && ip netns add mtuhost
    ip link add mtu0 type veth peer name mtu1 && ip link set mtu1 netns mturouter
    ip link add mtu2 type veth peer name mtu3 && ip link set mtu2 netns mturouter && ip link set mtu3 netns mtuhost
    ip addr add 10.203.0.1/30 dev mtu0 && ip link set mtu0 up
    ip netns exec mturouter sh -c 'ip addr add 10.203.0.2/30 dev mtu1 && ip link set mtu1 up &&
        ip addr add 10.203.1.1/30 dev mtu2 && ip link set mtu2 mtu 1450 up &&
        sysctl -qw net.ipv4.ip_forward=1 net.ipv4.icmp_ratelimit=0'
    ip netns exec mtuhost sh -c "ip addr add $MTU_HOST/30 dev mtu3 && ip link set mtu3 mtu 1450 up &&
        ip route add default via 10.203.1.1"
    ip route add 10.203.1.0/30 via 10.203.0.2 mtu lock 1500
}

# dns_ok: an A query for app.example at $DNS_ADDR:53 answers 127.0.0.1
dns_ok() {
    local reply
    { exec 4<>"/dev/udp/$DNS_ADDR/53"; } 2>/dev/null || return 1
    printf '\x5a\x17\x01\x00\x00\x01\x00\x00\x00\x00\x00\x00\x03app\x07example\x00\x00\x01\x00\x01' >&4
    reply=$(timeout 2 dd bs=512 count=1 status=none <&4 | od -An -tx1 | tr -d ' \n') || true
    exec 4<&-
    [[ $reply == 5a17* && $reply == *7f000001 ]]
}

# http_ok: the server answers GET /Report/GetUserIp on port 80 (and, with curl, on 443 over TLS)
http_ok() {
    local status
    { exec 5<>/dev/tcp/127.0.0.1/80; } 2>/dev/null || return 1
    printf 'GET /Report/GetUserIp HTTP/1.0\r\nHost: app.example\r\n\r\n' >&5
    status=$(timeout 2 head -n 1 <&5) || true
    exec 5<&-
    [[ $status == *" 200"* ]] || return 1
    if command -v curl >/dev/null; then
        curl -sf -o /dev/null --max-time 3 --cacert "$RUN/server.crt" \
            --resolve app.example:443:127.0.0.1 https://app.example/Report/GetUserIp || return 1
    fi
}

start() {
    [[ $(id -u) == 0 ]] || die "run as root"
    mkdir -p "$RUN"
    install_missing
    { cat "$STUBS/hosts"; echo "127.0.0.1 $(hostname)"; } >"$RUN/hosts"
    make_keys
    cp "$STUBS/server/ver.json" "$RUN/ver.json"
    device_standins
    mtu_path || die "could not make the Mtu test path"

    if alive "$RUN/dnsmasq.pid" "$RUN/dnsmasq.pid"; then
        log "dnsmasq already running (pid $(cat "$RUN/dnsmasq.pid"))"
    else
        # answers only from the stubs hosts file: no upstream, no /etc/hosts, no resolv.conf; other names NXDOMAIN.
        # It reads the copy in /system/etc, since as nobody it may not enter the checkout's directories.
        dnsmasq --conf-file=/dev/null --no-resolv --no-poll --no-hosts --addn-hosts=/system/etc/hosts --address=/#/ \
            --listen-address=$DNS_ADDR --bind-interfaces --port=53 --user=nobody --group=nogroup \
            --pid-file="$RUN/dnsmasq.pid" --log-facility="$RUN/dnsmasq.log" --log-queries \
            || { stop >/dev/null; die "dnsmasq did not start (see $RUN/dnsmasq.log)"; }
    fi

    if alive "$RUN/server.pid" Server.java; then
        log "server already running (pid $(cat "$RUN/server.pid"))"
    else
        (cd "$STUBS/.." && exec setsid java -Djdk.net.hosts.file="$RUN/hosts" \
            "$STUBS/server/Server.java" "$RUN" </dev/null >"$RUN/server.log" 2>&1) &
        echo $! >"$RUN/server.pid"
    fi

    local i
    for ((i = 0; i < 60; i++)); do
        gone "$RUN/server.pid" && { tail -n 20 "$RUN/server.log" >&2; stop >/dev/null; die "server exited"; }
        if grep -q '^listening' "$RUN/server.log" && dns_ok && http_ok; then
            /system/bin/ping -c 1 -W 2 app.example >/dev/null || { stop >/dev/null; die "/system/bin/ping does not work here"; }
            log "ready: HTTP 127.0.0.1:80, HTTPS 127.0.0.1:443, DNS $DNS_ADDR:53 (pids in $RUN)"
            return 0
        fi
        sleep 0.5
    done
    tail -n 20 "$RUN/server.log" >&2
    stop >/dev/null
    die "server or DNS did not answer within 30 s"
}

stop_one() { # PIDFILE WORD NAME
    local pid i
    if alive "$1" "$2"; then
        pid=$(tr -dc 0-9 <"$1")
        kill "$pid" 2>/dev/null || true
        for ((i = 0; i < 50; i++)); do alive "$1" "$2" || break; sleep 0.1; done
        alive "$1" "$2" && kill -9 "$pid" 2>/dev/null || true
        log "stopped $3 (pid $pid)"
    else
        log "$3 not running"
    fi
    rm -f "$1"
}

stop() {
    ip link del mtu0 2>/dev/null && log "removed the Mtu test path" || true
    ip netns del mturouter 2>/dev/null || true
    ip netns del mtuhost 2>/dev/null || true
    stop_one "$RUN/server.pid" Server.java server
    stop_one "$RUN/dnsmasq.pid" "$RUN/dnsmasq.pid" dnsmasq
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
