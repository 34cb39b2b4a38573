#!/bin/sh
# Stand-in for a WinSW service wrapper (nielsen-client.exe, nielsen-guardian.exe), laid under the wrapper's name.
# Its service's state is kept in "<own name>.state", and each command it gets is appended to "<own name>.log".
echo "$1" >> "$0.log"
case "$1" in
    status) cat "$0.state" 2>/dev/null || echo Stopped ;;
    start|restart!) echo Started > "$0.state" ;;
esac
