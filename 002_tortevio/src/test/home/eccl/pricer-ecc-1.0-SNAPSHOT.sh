#!/bin/sh
echo launcher
