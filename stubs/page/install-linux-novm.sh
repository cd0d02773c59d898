#!/bin/sh
# Example installer (without a VM) for the page beside it: it only shows that it ran.
echo "Example Product installer without VM ran: $0" > "$0.ran"
