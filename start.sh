#!/usr/bin/env bash
# Starts the app in Robolectric against the sample station (stubs/station) and prints what the
# screen shows; the screenshot goes to target/start-DEVICE-SCREEN.png.
#   bash start.sh [phone|tablet] [home|stations|events|news|youtube|chat|inbox|gallery] [message to send in the chat]
cd "$(dirname "$0")"
args=(-q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dquiet.tests=false -Ddevice="${1:-phone}" -Dopen="${2:-home}")
[ -n "${3:-}" ] && args+=("-Dsay=$3")
mvn "${args[@]}"
