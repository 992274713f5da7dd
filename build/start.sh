#!/usr/bin/env bash
# Starts the app in Robolectric from the launcher as Android does (Application, provider, launcher
# activity and each screen it opens), with the local API server running at server_url; prints the
# class of the screen it reaches (saved as target/start-screen.png) and what the server received.
# Run build/test.sh once first (it installs what the build needs).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp test -Dtest='StartTest#firstStartAsksForPermissions' | grep -E "Screen reached|Server received|Tests run:|BUILD|ERROR"
