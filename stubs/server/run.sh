#!/usr/bin/env bash
# Starts the backend stand-in on 127.0.0.1 (port 8390, or the first argument).
set -e
cd "$(dirname "$0")/../.."
mvn -q -B -ntp test-compile
cp=target/test-classes:$(find ~/.m2/repository/com/google/code/gson/gson/2.10.1 -name 'gson-2.10.1.jar')
exec java -cp "$cp" stubs.server.BackendStub "$@"
