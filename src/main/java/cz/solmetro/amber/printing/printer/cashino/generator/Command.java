package cz.solmetro.amber.printing.printer.cashino.generator;

import cz.solmetro.amber.common.Bytes;

interface Command
		extends Bytes { }
