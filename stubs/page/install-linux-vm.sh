#!/bin/sh
# Example installer (with a VM) for the page beside it: it only shows that it ran.
echo "Example Product installer with VM ran: $0" > "$0.ran"
